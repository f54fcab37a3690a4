/*
 * Shows a screen for adding a contact in three ways: by typed number and name, by email search, or
 * from the device address book, with an invite action for people not on Gasuri. On entry, one
 * effect loads the address book off the main thread and then asks the view model which of those
 * numbers are registered. The per-row lambda built from that state draws each address-book row.
 * Phone numbers are compared through normalizarTel against a set built from the saved contacts.
 * Numbers added during this visit are kept in contactosAgregadosAhora, and the email row checks
 * that list as well as the set. When mostrarExito turns true, a second effect hands onCerrar to
 * notificarContactoAgregado.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Últimos 10 dígitos del número, como se comparan los teléfonos en la app. */
fun normalizarTel(tel: String): String = tel.filter { it.isDigit() }.takeLast(10)

// Agregar contacto: por número (se comprueba en el servidor), por correo, o de la agenda; los que no usan Gasuri se invitan
@Composable
fun PantallaAgregarContacto(viewModel: GasuriViewModel, onVolver: () -> Unit, onCerrar: () -> Unit) {
    val theme = getAppTheme()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val contactos by viewModel.contactos.collectAsState()
    val numero = remember { mutableStateOf("") }
    val nombre = remember { mutableStateOf("") }
    // Holds the result of the last number check; null means nothing to show. It is cleared on
    // every edit of the number field and again before each new check.
    val resultadoVerif = remember { mutableStateOf<VerificacionResult?>(null) }
    val verificando = remember { mutableStateOf(false) }
    val mostrarExito = remember { mutableStateOf(false) }
    val emailBusqueda = remember { mutableStateOf("") }
    val emailResultado = remember { mutableStateOf<EmailBusquedaEstado?>(null) }
    val buscandoEmail = remember { mutableStateOf(false) }
    // Each pair's second element is the phone number that gets sent for registration checking in
    // the first effect.
    val agendaCargada = remember { mutableStateOf(listOf<Pair<String, String>>()) }
    val verificandoAgenda = remember { mutableStateOf(false) }
    // Registration answers for address-book numbers, filled in by updateGasuriVerifAgenda and read
    // by the row content built below.
    val gasuriVerifAgenda = remember { mutableStateOf(mapOf<String, Boolean>()) }
    // A snapshot state list, so adding a number recomposes every row that checks it. It stores
    // numbers exactly as given, not normalized, so the email row checks it with the raw phone.
    val contactosAgregadosAhora = remember { mutableStateListOf<String>() }
    // These literals are passed down to every row and button, so the whole screen shows the same
    // labels and invite text.
    val strEnGasuri = "En Gasuri"
    val strInvitar = "Invitar"
    val strAgregar = "Agregar"
    val strInvitarMsg = "¡Te invito a unirte a Gasuri Chat! Descárgalo en: https://descargas.example"

    // The Unit key runs this once each time the screen enters composition, and it is cancelled if
    // the screen leaves before loading finishes.
    LaunchedEffect(Unit) {
        val agenda = withContext(Dispatchers.IO) { cargarListaContactos(context) }
        updateAgendaCargada(agenda, agendaCargada)
        // With an empty address book no check is made, so verificandoAgenda stays false.
        if (agenda.isNotEmpty()) {
            verificandoAgenda.value = true
            updateGasuriVerifAgenda(viewModel.verificarNumerosConCache(agenda.map { it.second }), gasuriVerifAgenda, verificandoAgenda)
        }
    }
    // This effect is keyed on the flag and runs on every change of it, but it acts only when the
    // flag becomes true.
    LaunchedEffect(mostrarExito.value) { if (mostrarExito.value) notificarContactoAgregado(onCerrar) }
    // Cada letra reinicia la espera de buscarEmailConRetraso
    LaunchedEffect(emailBusqueda.value) {
        // The old result is dropped first, so a match for earlier text never stays on screen while
        // the new text is being handled.
        emailResultado.value = null
        // Text without an @ never starts a search, so the result stays null and the email section
        // shows nothing below the field.
        if ("@" in emailBusqueda.value) {
            buscandoEmail.value = true
            emailResultado.value = EmailBusquedaEstado.Buscando
            buscarEmailConRetraso(viewModel, emailBusqueda, emailResultado, buscandoEmail)
        }
    }

    // Rebuilt on each recomposition. For example, "+52 (55) 1234-5678" keeps the digits
    // 525512345678 and then the last ten, 5512345678, so numbers saved with or without a country
    // prefix compare equal.
    val contactosSetNorm = contactos.map { normalizarTel(it.phoneNumber) }.toSet()
    val agenda = agendaCargada.value
    // Builds the row lambda once per recomposition from the current state; the lazy list calls it
    // with each row index.
    val filaAgenda = AddContactItemContent(
        agenda, contactosSetNorm, contactosAgregadosAhora, strEnGasuri, strInvitar, strAgregar, theme,
        viewModel, strInvitarMsg, context, verificandoAgenda, gasuriVerifAgenda
    )

    MarcoPantalla(stringResource(R.string.nuevo_contacto), onVolver) { modifier ->
        LazyColumn(modifier.padding(horizontal = 16.dp)) {
            // A single lazy item holds all the fixed form sections; the address-book rows follow
            // as separate items, so only they are composed lazily.
            item {
                TextoSeccion("POR NÚMERO", theme)
                OutlinedTextField(
                    value = numero.value, onValueChange = { numero.value = it; resultadoVerif.value = null },
                    label = { Text("Número con lada") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = nombre.value, onValueChange = { nombre.value = it },
                    label = { Text(stringResource(R.string.nombre)) }, singleLine = true, modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The number is trimmed and captured before launch. A blank name falls back to
                    // that number, so " 5512345678 " with an empty name is saved as "5512345678".
                    // The enabled rule blocks a second tap while checking or after success.
                    Button(
                        onClick = {
                            verificando.value = true
                            resultadoVerif.value = null
                            val tel = numero.value.trim()
                            scope.launch { verificarYAgregarContacto(viewModel, tel, nombre.value.trim().ifBlank { tel }, resultadoVerif, verificando, mostrarExito) }
                        },
                        enabled = numero.value.isNotBlank() && !verificando.value && !mostrarExito.value,
                        colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
                    ) { Text(strAgregar) }
                    Spacer(Modifier.width(12.dp))
                    // Progress has priority over success, and success over "not registered". Any
                    // other check result leaves this spot empty.
                    when {
                        verificando.value -> CircularProgressIndicator(Modifier.size(24.dp), color = theme.primary)
                        mostrarExito.value -> Text("Contacto agregado", color = theme.primary, fontWeight = FontWeight.Bold)
                        resultadoVerif.value == VerificacionResult.NO_REGISTRADO -> {
                            Text("Este número no usa Gasuri", color = theme.textSecondary, modifier = Modifier.weight(1f))
                            TextButton(onClick = CompartirInvitacion(context, strInvitarMsg)) { Text(strInvitar, color = theme.primary) }
                        }
                    }
                }
                Spacer(Modifier.height(20.dp))
                TextoSeccion("POR CORREO", theme)
                OutlinedTextField(
                    value = emailBusqueda.value, onValueChange = { emailBusqueda.value = it },
                    label = { Text("Correo electrónico") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth()
                )
                // A search hit is always passed as registered (true). It counts as already added
                // if its normalized phone is in the saved set or its raw phone was added during
                // this visit.
                when (val r = emailResultado.value) {
                    EmailBusquedaEstado.Buscando -> CircularProgressIndicator(Modifier.padding(8.dp).size(24.dp), color = theme.primary)
                    EmailBusquedaEstado.NoEncontrado -> Text("Nadie usa Gasuri con ese correo", color = theme.textSecondary, modifier = Modifier.padding(8.dp))
                    is EmailBusquedaEstado.Encontrado -> FilaContactoAgenda(
                        r.nombre, r.telefono,
                        normalizarTel(r.telefono) in contactosSetNorm || r.telefono in contactosAgregadosAhora, true,
                        strEnGasuri, strInvitar, strAgregar, theme,
                        onAgregar = AgregarContactoAccion(viewModel, r.telefono, r.nombre, contactosAgregadosAhora),
                        onInvitar = CompartirInvitacion(context, strInvitarMsg)
                    )
                    else -> {}
                }
                Spacer(Modifier.height(20.dp))
                // The address-book heading appears only when there are entries to list under it.
                if (agenda.isNotEmpty()) TextoSeccion("DE TU AGENDA", theme)
            }
            // One lazy item per address-book entry; the row lambda runs as an extension on the
            // item scope, so it receives this.
            items(agenda.size) { i -> filaAgenda.invoke(this, i) }
        }
    }
}

/** Un contacto de la agenda: ya agregado, en Gasuri (se puede agregar) o no (se le invita); null = aún sin saber. */
@Composable
fun FilaContactoAgenda(
    nombre: String,
    telefono: String,
    yaAgregado: Boolean,
    estadoGasuri: Boolean?,
    strEnGasuri: String,
    strInvitar: String,
    strAgregar: String,
    theme: AppThemeColors,
    onAgregar: () -> Unit,
    onInvitar: () -> Unit
) {
    // One row shows an initial circle, then name and phone, then at most one action on the right.
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(
            Modifier.size(40.dp).clip(CircleShape).background(theme.primary.copy(alpha = 0.14f)),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // take(1) on an empty name gives an empty string, so the circle is simply blank
            // instead of failing.
            Text(nombre.take(1).uppercase(), color = theme.primary, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(nombre, color = theme.text, fontSize = 15.sp)
            // The " · En Gasuri" suffix appears only for a confirmed true. False and null both
            // show the bare phone.
            Text(if (estadoGasuri == true) "$telefono · $strEnGasuri" else telefono, color = theme.textSecondary, fontSize = 12.sp)
        }
        when {
            // Already added wins over the registration state. Null (still unknown) shows no action
            // at all.
            yaAgregado -> Icon(Icons.Rounded.CheckCircle, null, tint = theme.primary)
            estadoGasuri == true -> TextButton(onClick = onAgregar) { Text(strAgregar, color = theme.primary) }
            estadoGasuri == false -> TextButton(onClick = onInvitar) { Text(strInvitar, color = theme.primary) }
        }
    }
    // The divider sits outside the Row, so one divider follows each contact.
    HorizontalDivider(color = theme.border)
}
