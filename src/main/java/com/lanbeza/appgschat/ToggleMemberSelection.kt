/*
 * A no-argument callback that toggles one member's id in the shared selection set.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

class ToggleMemberSelection(
    private val seleccionado: Boolean,
    private val miembro: GroupMemberEntity,
    private val seleccionadosLlamada: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        // The direction comes from the captured seleccionado, not the current set; plus and minus
        // build a new set that is assigned back.
        seleccionadosLlamada.value = if (seleccionado) seleccionadosLlamada.value - miembro.memberId
        else seleccionadosLlamada.value + miembro.memberId
    }
}
