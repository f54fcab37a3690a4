/*
 * Holds the list of country dial codes and the phone-number screens built on Firebase phone auth.
 * LoginScreen owns four shared states and supplies callbacks that treat a completed verification
 * as a successful login with the full number. PantallaTelefonoOtp draws the number entry and
 * starts verifyPhoneNumber. It switches to code entry once onCodeSent sets mostrarEntradaCodigo.
 * After a manual code passes signInWithCredential, the screen calls the same callbacks object's
 * onVerificationCompleted, so automatic and manual verification end in the same place. Errors from
 * either path are written to the shared error state and shown at the bottom.
 */
package com.lanbeza.appgschat

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit

/** Ladas que ofrecen las pantallas de teléfono; la primera es la de inicio. */
val paisesLada = listOf(
    PaisCodigo("+52", "México", "🇲🇽", 10),
    PaisCodigo("+1", "Estados Unidos", "🇺🇸", 10),
    PaisCodigo("+34", "España", "🇪🇸", 9),
    PaisCodigo("+57", "Colombia", "🇨🇴", 10),
    PaisCodigo("+54", "Argentina", "🇦🇷", 10)
)

/** Entrada con número de teléfono y código SMS; al verificarse el código llama onLoginExitoso(lada + número). */
@Composable
fun LoginScreen(onLoginExitoso: (String) -> Unit) {
    // The states are created here so that the callbacks built below and the shared screen read and
    // write the same values.
    val enviandoCodigo = remember { mutableStateOf(false) }
    val verificationId = remember { mutableStateOf("") }
    val mostrarEntradaCodigo = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    PantallaTelefonoOtp("Gasuri", "Ingresa tu número de teléfono para entrar.", null, enviandoCodigo, verificationId, mostrarEntradaCodigo, error,
        crearCallbacks = { tel ->
            object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                // Runs either on automatic verification or when the screen confirms a typed code;
                // tel is the dial code plus the number.
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    enviandoCodigo.value = false
                    onLoginExitoso(tel)
                }
                // Clearing the sending flag enables the send button again, so the user can retry
                // after the error shows.
                override fun onVerificationFailed(e: FirebaseException) {
                    enviandoCodigo.value = false
                    error.value = "Error al enviar SMS: ${e.message}"
                }
                // The verification id is required later by getCredential. Showing the code field
                // also disables the phone field. The resend token is not kept.
                override fun onCodeSent(vId: String, token: PhoneAuthProvider.ForceResendingToken) {
                    verificationId.value = vId
                    enviandoCodigo.value = false
                    mostrarEntradaCodigo.value = true
                }
            }
        })
}

/**
 * Pantalla común de login, cambio de número y segundo perfil: lada ([PaisCodigo]) y número, "Enviar código"
 * (verifyPhoneNumber con los callbacks que da [crearCallbacks] para el número completo) y, enviado el código,
 * su verificación: con el código correcto se llama onVerificationCompleted de esos callbacks; si no, un error.
 */
@Composable
fun PantallaTelefonoOtp(
    titulo: String,
    descripcion: String,
    onVolver: (() -> Unit)?,
    enviandoCodigo: MutableState<Boolean>,
    verificationId: MutableState<String>,
    mostrarEntradaCodigo: MutableState<Boolean>,
    error: MutableState<String>,
    crearCallbacks: (String) -> PhoneAuthProvider.OnVerificationStateChangedCallbacks,
    extra: @Composable () -> Unit = {}
) {
    val theme = getAppTheme()
    // The cast requires this screen to be hosted in an Activity, which setActivity needs for
    // verifyPhoneNumber.
    val activity = LocalContext.current as Activity
    var pais by remember { mutableStateOf(paisesLada.first()) }
    var menuPaises by remember { mutableStateOf(false) }
    var telefono by remember { mutableStateOf("") }
    var codigo by remember { mutableStateOf("") }
    // Holds the callbacks of the last send so the Verificar button can call
    // onVerificationCompleted on that same object.
    var callbacks by remember { mutableStateOf<PhoneAuthProvider.OnVerificationStateChangedCallbacks?>(null) }

    Column(Modifier.fillMaxSize().background(theme.background).statusBarsPadding().padding(20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (onVolver != null) IconButton(onClick = onVolver) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Volver", tint = theme.text)
            }
            Text(titulo, color = theme.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(8.dp))
        Text(descripcion, color = theme.textSecondary, fontSize = 14.sp)
        Spacer(Modifier.height(20.dp))
        // A caller-supplied slot, drawn between the description and the phone row.
        extra()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box {
                OutlinedButton(onClick = { menuPaises = true }) { Text("${pais.bandera} ${pais.lada}") }
                DropdownMenu(expanded = menuPaises, onDismissRequest = { menuPaises = false }) {
                    // Choosing a country cuts the typed number to that country's length, for
                    // example 10 digits down to 9 for +34.
                    paisesLada.forEach { p ->
                        DropdownMenuItem(text = { Text("${p.bandera} ${p.pais} (${p.lada})") }, onClick = {
                            pais = p; telefono = telefono.take(p.digitosTel); menuPaises = false
                        })
                    }
                }
            }
            Spacer(Modifier.width(8.dp))
            // Input keeps only digits, capped at digitosTel, so "55-1234-5678" becomes
            // "5512345678". The field is locked once the code has been sent.
            OutlinedTextField(
                value = telefono, onValueChange = { telefono = it.filter(Char::isDigit).take(pais.digitosTel) },
                label = { Text("Teléfono") }, singleLine = true, enabled = !mostrarEntradaCodigo.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth()
            )
        }
        Spacer(Modifier.height(16.dp))
        if (!mostrarEntradaCodigo.value) {
            // Enabled only with exactly digitosTel digits and no send in progress; tel is, for
            // example, "+52" plus "5512345678" giving "+525512345678", and the SMS request times
            // out after 60 seconds.
            Button(
                onClick = {
                    val tel = pais.lada + telefono
                    val cb = crearCallbacks(tel)
                    callbacks = cb
                    error.value = ""
                    enviandoCodigo.value = true
                    PhoneAuthProvider.verifyPhoneNumber(
                        PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance()).setPhoneNumber(tel)
                            .setTimeout(60L, TimeUnit.SECONDS).setActivity(activity).setCallbacks(cb).build()
                    )
                },
                enabled = telefono.length == pais.digitosTel && !enviandoCodigo.value,
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (enviandoCodigo.value) "Enviando…" else "Enviar código") }
        } else {
            // Keeps only digits, at most 6, and the Verificar button is enabled only at exactly 6.
            OutlinedTextField(
                value = codigo, onValueChange = { codigo = it.filter(Char::isDigit).take(6) },
                label = { Text("Código de 6 dígitos") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(12.dp))
            // The credential comes from the stored verification id. Any sign-in failure shows the
            // same "Código incorrecto" message, and nothing happens when no callbacks have been
            // stored.
            Button(
                onClick = {
                    val credential = PhoneAuthProvider.getCredential(verificationId.value, codigo)
                    FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener { task ->
                        if (task.isSuccessful) callbacks?.onVerificationCompleted(credential)
                        else error.value = "Código incorrecto"
                    }
                },
                enabled = codigo.length == 6, modifier = Modifier.fillMaxWidth()
            ) { Text("Verificar") }
        }
        // Shown in red only when non-empty; each new send clears it.
        if (error.value.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Text(error.value, color = Color(0xFFE53935), fontSize = 14.sp)
        }
    }
}
