/*
 * Turns event strings from a flow into snackbar messages: the limit signal shows a fixed text, an
 * incoming call puts the caller into a format template, and any other value is ignored.
 */
package com.lanbeza.appgschat

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

class EventosLlamadaCollector(
    private val snackbarHostState: SnackbarHostState,
    private val strLimiteAlcanzado: String,
    private val strLlamadaEntranteTpl: String
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value == "LÍMITE_ALCANZADO") {
            snackbarHostState.showSnackbar(strLimiteAlcanzado)
        } else if (value.startsWith("CALL_INCOMING:")) {
            // For "CALL_INCOMING:x:y", only "x" is shown, since later colon-separated parts are
            // dropped.
            val sender = value.split(":").getOrNull(1) ?: "?"
            snackbarHostState.showSnackbar(String.format(strLlamadaEntranteTpl, sender))
        }
    }
}
