/*
 * A no-argument callback that adds the contact to the group through the view model, then sets
 * mostrarAgregarMiembro to false and shows a short toast naming the contact.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

class AddMiembroToGroup(
    private val viewModel: GasuriViewModel,
    private val groupId: String,
    private val contacto: ContactEntity,
    private val context: Context,
    private val mostrarAgregarMiembro: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.agregarMiembroAGrupo(groupId, contacto)
        mostrarAgregarMiembro.value = false
        Toast.makeText(context, "${contacto.nombre} agregado", Toast.LENGTH_SHORT).show()
    }
}
