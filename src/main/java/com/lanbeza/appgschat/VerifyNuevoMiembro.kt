/*
 * Sets verificandoNuevoMiembro, stores the view model's registration check of the entered phone
 * number in resultadoNuevoMiembro, then clears the flag.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

suspend fun verifyNuevoMiembro(viewModel: GasuriViewModel, verificandoNuevoMiembro: MutableState<Boolean>, telefonoNuevoMiembro: MutableState<String>, resultadoNuevoMiembro: MutableState<VerificacionResult?>) {
    verificandoNuevoMiembro.value = true
    resultadoNuevoMiembro.value = viewModel.verificarNumeroRegistrado(telefonoNuevoMiembro.value)
    verificandoNuevoMiembro.value = false
}
