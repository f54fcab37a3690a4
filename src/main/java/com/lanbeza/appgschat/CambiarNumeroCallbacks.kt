/*
 * Turns Firebase phone-verification events for changing the number into updates of Compose state
 * owned by the caller. Every outcome clears enviandoCodigo; automatic verification applies the
 * number, failure fills errorMsg, and a sent code stores its verification id and reveals code
 * entry.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

class CambiarNumeroCallbacks(
    private val viewModel: GasuriViewModel,
    private val tel: String,
    private val enviandoCodigo: MutableState<Boolean>,
    private val exitoMostrado: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val verificationId: MutableState<String>,
    private val mostrarEntradaCodigo: MutableState<Boolean>,
    private val tiempoInicioOTP: MutableState<Long>
) : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
        enviandoCodigo.value = false
        // Automatic verification needs no typed code, so the number is changed right away.
        viewModel.cambiarNumeroTelefono(tel)
        exitoMostrado.value = true
    }
    override fun onVerificationFailed(e: FirebaseException) {
        enviandoCodigo.value = false
        errorMsg.value = "Error al enviar SMS: ${e.message}"
    }
    override fun onCodeSent(vId: String, token: PhoneAuthProvider.ForceResendingToken) {
        verificationId.value      = vId
        enviandoCodigo.value      = false
        mostrarEntradaCodigo.value = true
        // Saved in epoch milliseconds as the code arrives.
        tiempoInicioOTP.value     = System.currentTimeMillis()
    }
}
