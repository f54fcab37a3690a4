/*
 * Two phone-verification screens built on PantallaTelefonoOtp. Each keeps its own state holders
 * with remember and hands them, together with the typed number, to a callbacks object made in
 * crearCallbacks, so the callbacks and the shared screen read and write the same state.
 * PantallaCambiarNumero adds a success dialog. PantallaSegundoPerfil adds a name field and, once a
 * second number is stored, a button that switches the active slot.
 */
package com.lanbeza.appgschat

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** Cambia el número de la cuenta: verificado el código del número nuevo, CambiarNumeroCallbacks lo aplica. */
@Composable
fun PantallaCambiarNumero(viewModel: GasuriViewModel, onVolver: () -> Unit) {
    // Passed both to PantallaTelefonoOtp and to the callbacks, so a change made from either side
    // recomposes this screen.
    val enviandoCodigo = remember { mutableStateOf(false) }
    val exitoMostrado = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    val verificationId = remember { mutableStateOf("") }
    val mostrarEntradaCodigo = remember { mutableStateOf(false) }
    // tiempoInicioOTP goes only to the callbacks; the shared screen never receives it.
    val tiempoInicioOTP = remember { mutableStateOf(0L) }
    // Only CambiarNumeroCallbacks receives exitoMostrado, so only it can open this dialog; the
    // text reads viewModel.miNumero each time the dialog is composed.
    if (exitoMostrado.value) {
        AlertDialog(
            onDismissRequest = onVolver,
            confirmButton = { TextButton(onClick = onVolver) { Text("Listo") } },
            title = { Text("Número cambiado") },
            text = { Text("Tu cuenta ahora usa el número ${viewModel.miNumero}.") }
        )
    }
    PantallaTelefonoOtp(
        "Cambiar número", "Número actual: ${viewModel.miNumero}. Ingresa el nuevo; te enviaremos un código para verificarlo.",
        onVolver, enviandoCodigo, verificationId, mostrarEntradaCodigo, errorMsg,
        crearCallbacks = { tel -> CambiarNumeroCallbacks(viewModel, tel, enviandoCodigo, exitoMostrado, errorMsg, verificationId, mostrarEntradaCodigo, tiempoInicioOTP) }
    )
}

/**
 * Agrega el perfil del segundo chip: nombre y número verificado; SegundoPerfilCallbacks lo crea y guarda el número.
 * Con el segundo número ya guardado, pasa de un número al otro: MainActivity vuelve a empezar en ese slot.
 */
@Composable
fun PantallaSegundoPerfil(viewModel: GasuriViewModel, onVolver: () -> Unit) {
    val context = LocalContext.current
    val sesion = remember { SessionManager(context) }
    val enviandoCodigo = remember { mutableStateOf(false) }
    val nombre = remember { mutableStateOf("") }
    val errorOTP = remember { mutableStateOf("") }
    val verificationId = remember { mutableStateOf("") }
    val mostrarEntradaCodigo = remember { mutableStateOf(false) }
    val tiempoInicioOTP = remember { mutableStateOf(0L) }
    PantallaTelefonoOtp(
        "Segundo perfil", "El número de tu segundo chip tendrá su propio perfil y sus propios chats.",
        onVolver, enviandoCodigo, verificationId, mostrarEntradaCodigo, errorOTP,
        crearCallbacks = { tel -> SegundoPerfilCallbacks(viewModel, tel, context, onVolver, enviandoCodigo, nombre, errorOTP, verificationId, mostrarEntradaCodigo, tiempoInicioOTP) }
    ) {
        // Shown only when SessionManager has a second number. The button flips the active slot, 1
        // to 0 or 0 to 1, then starts MainActivity and finishes this activity, so the app starts
        // over on the other slot.
        sesion.getPhoneNumber2()?.let { segundo ->
            val enSegundo = sesion.getActiveSlot() == 1
            Button(onClick = {
                sesion.saveActiveSlot(if (enSegundo) 0 else 1)
                (context as Activity).run { startActivity(Intent(this, MainActivity::class.java)); finish() }
            }, modifier = Modifier.fillMaxWidth()) {
                Text(if (enSegundo) "Usar el número principal ${sesion.getPhoneNumber()}" else "Usar el segundo número $segundo")
            }
            Spacer(Modifier.height(12.dp))
        }
        // nombre is typed here and read by SegundoPerfilCallbacks, which holds the same state
        // object.
        OutlinedTextField(nombre.value, { nombre.value = it }, label = { Text("Nombre") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(12.dp))
    }
}
