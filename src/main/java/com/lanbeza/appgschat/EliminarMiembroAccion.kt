package com.lanbeza.appgschat

import android.content.Context
import android.widget.Toast

/**
 * Callback that removes one member, by memberId, from the group groupId.
 */
internal class EliminarMiembroAccion(
    private val viewModel: GasuriViewModel,
    private val groupId: String,
    private val miembro: GroupMemberEntity,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Removal goes by memberId alone; memberName only feeds the toast.
        viewModel.eliminarMiembroDeGrupo(groupId, miembro.memberId)
        Toast.makeText(context, "${miembro.memberName} eliminado" , Toast.LENGTH_SHORT).show()
    }
}
