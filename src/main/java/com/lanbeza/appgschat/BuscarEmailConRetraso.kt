/*
 * Waits 1.2 seconds, looks up an email on the IO dispatcher, then publishes the result and clears
 * the searching flag.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun buscarEmailConRetraso(
    viewModel: GasuriViewModel,
    emailBusqueda: MutableState<String>,
    emailResultado: MutableState<EmailBusquedaEstado?>,
    buscandoEmail: MutableState<Boolean>,
) {
    delay(1200)
    // The email is read after the delay, so edits made during the wait are what gets searched.
    val resultado = withContext(Dispatchers.IO) { viewModel.buscarPorEmail(emailBusqueda.value) }
    emailResultado.value = resultado
    buscandoEmail.value = false
}
