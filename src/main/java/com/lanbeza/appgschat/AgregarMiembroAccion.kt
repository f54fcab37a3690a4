package com.lanbeza.appgschat

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

/**
 * Callback object for adding a phone contact to the group groupId, then closing
 * the add-member dialog.
 */
internal class AgregarMiembroAccion(
    private val telefono: String,
    private val nombre: String,
    private val viewModel: GasuriViewModel,
    private val groupId: String,
    private val context: Context,
    private val mostrarAgregarMiembro: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.agregarMiembroAGrupo(groupId, ContactEntity(telefono, nombre))
        // The dialog closes and the toast shows right after the call, without waiting for any
        // outcome of the add.
        mostrarAgregarMiembro.value = false
        Toast.makeText(context, "$nombre agregado" , Toast.LENGTH_SHORT).show()
    }
}
