/*
 * Stores the verification map res, then clears verificandoAgenda to end the in-progress state.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

fun updateGasuriVerifAgenda(res: Map<String, Boolean>, gasuriVerifAgenda: MutableState<Map<String, Boolean>>, verificandoAgenda: MutableState<Boolean>) {
    gasuriVerifAgenda.value = res
    verificandoAgenda.value = false
}
