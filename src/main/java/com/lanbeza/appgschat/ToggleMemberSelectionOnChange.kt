package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

class ToggleMemberSelectionOnChange(
    private val seleccionado: Boolean,
    private val miembro: GroupMemberEntity,
    private val seleccionadosLlamada: MutableState<Set<String>>
) : (Boolean) -> Unit {
    /**
     * The checkbox's new value marcado is ignored; the toggle follows the captured seleccionado, like
     * ToggleMemberSelection.
     */
    override fun invoke(marcado: Boolean) {
        seleccionadosLlamada.value = if (seleccionado) seleccionadosLlamada.value - miembro.memberId
        else seleccionadosLlamada.value + miembro.memberId
    }
}
