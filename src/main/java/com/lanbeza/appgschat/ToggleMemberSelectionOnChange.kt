package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

class ToggleMemberSelectionOnChange(
    private val seleccionado: Boolean,
    private val miembro: GroupMemberEntity,
    private val seleccionadosLlamada: MutableState<Set<String>>
) : (Boolean) -> Unit {
    /**
     * The checkbox's new value p1 is ignored; the toggle follows the captured seleccionado, like
     * ToggleMemberSelection.
     */
    override fun invoke(p1: Boolean) {
        seleccionadosLlamada.value = if (seleccionado) seleccionadosLlamada.value - miembro.memberId
        else seleccionadosLlamada.value + miembro.memberId
    }
}
