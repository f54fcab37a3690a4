/*
 * Checks whether a number is registered and stores the result, then adds the contact unless the
 * check says NO_REGISTRADO.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

suspend fun verificarYAgregarContacto(
    viewModel: GasuriViewModel,
    numeroCompleto: String,
    nombreCompleto: String,
    resultadoVerif: MutableState<VerificacionResult?>,
    verificando: MutableState<Boolean>,
    mostrarExito: MutableState<Boolean>,
) {
    val resultado = viewModel.verificarNumeroRegistrado(numeroCompleto)
    resultadoVerif.value = resultado
    // Cleared before any contact is added, so the verifying state ends even while agregarContacto
    // runs.
    verificando.value = false
    when (resultado) {
        VerificacionResult.REGISTRADO -> {
            viewModel.agregarContacto(numeroCompleto, nombreCompleto)
            mostrarExito.value = true
        }
        // An unregistered number is neither added nor marked as success.
        VerificacionResult.NO_REGISTRADO -> {  }
        // A failed check is handled like a registered number: the contact is added and success is
        // shown.
        VerificacionResult.ERROR -> {
            viewModel.agregarContacto(numeroCompleto, nombreCompleto)
            mostrarExito.value = true
        }
    }
}
