/*
 * Turns Firebase's phone-verification callbacks for the second profile into Compose state changes.
 * Each callback first clears enviandoCodigo. Then it either creates the profile and leaves the
 * screen, stores an error message, or keeps the verification ID and shows the code input.
 */
package com.lanbeza.appgschat

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

/**
 * Callbacks de la verificación OTP del número del segundo perfil.
 */
class SegundoPerfilCallbacks(
    private val viewModel: GasuriViewModel,
    private val tel: String,
    private val context: Context,
    private val onBack: () -> Unit,
    private val enviandoCodigo: MutableState<Boolean>,
    private val nombre: MutableState<String>,
    private val errorOTP: MutableState<String>,
    private val verificationId: MutableState<String>,
    private val mostrarEntradaCodigo: MutableState<Boolean>,
    private val tiempoInicioOTP: MutableState<Long>
) : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
        enviandoCodigo.value = false
        // The name is trimmed before use. The profile is created and the number saved to
        // SessionManager before onBack runs.
        viewModel.crearSegundoPerfil(tel, nombre.value.trim())
        SessionManager(context).savePhoneNumber2(tel)
        onBack()
    }

    override fun onVerificationFailed(e: FirebaseException) {
        enviandoCodigo.value = false
        // The exception text goes after a Spanish prefix. A null message prints as "null".
        errorOTP.value = "Error al enviar código: ${e.message}"
    }

    override fun onCodeSent(vId: String, token: PhoneAuthProvider.ForceResendingToken) {
        // Only the ID is kept in state; the resend token is dropped.
        verificationId.value = vId
        enviandoCodigo.value = false
        mostrarEntradaCodigo.value = true
        // Records the send time in epoch milliseconds, marking when the OTP wait began.
        tiempoInicioOTP.value = System.currentTimeMillis()
    }
}
