package com.lanbeza.appgschat

import android.content.Context
import android.widget.Toast

/**
 * Callback that promotes one group member to administrator in the group groupId.
 */
internal class PromoverAdminAccion(
    private val viewModel: GasuriViewModel,
    private val groupId: String,
    private val miembro: GroupMemberEntity,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        viewModel.promoverAdminEnGrupo(groupId, miembro.memberId, miembro.memberName)
        // The toast confirms right after the call, whatever the result of the promotion.
        Toast.makeText(context, "${miembro.memberName} es administrador" , Toast.LENGTH_SHORT).show()
    }
}
