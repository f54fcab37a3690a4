/*
 * Renders one row of the phone-contact list on the add-contacts screen. It takes the name and
 * phone pair at the given index and works out whether that number is already a contact and what
 * its check status is. It then passes these, with two remembered actions, to FilaContactoAgenda.
 * The already-added test uses the normalized number against the saved set, but the raw number
 * against the list added this session.
 */
package com.lanbeza.appgschat

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Contenido de cada fila de la agenda en la pantalla de agregar contactos.
 */
class AddContactItemContent(
    private val items: List<Pair<String, String>>,
    private val contactosSetNorm: Set<String>,
    private val contactosAgregadosAhora: SnapshotStateList<String>,
    private val strEnGasuri: String,
    private val strInvitar: String,
    private val strAgregar: String,
    private val theme: AppThemeColors,
    private val viewModel: GasuriViewModel,
    private val strInvitarMsg: String,
    private val context: Context,
    private val verificandoAgenda: MutableState<Boolean>,
    private val gasuriVerifAgenda: MutableState<Map<String, Boolean>>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or this throws.
        val (nombre, telefono) = items[index]
        val telNormalizado = normalizarTel(telefono)
        val yaAgregado = telNormalizado in contactosSetNorm ||
            telefono in contactosAgregadosAhora
        // The status is null while the agenda check runs. Afterwards it is the map entry for the
        // raw number, which is also null for a number that was never checked.
        val estadoGasuri = if (verificandoAgenda.value) null else gasuriVerifAgenda.value[telefono]
        // Keyed on viewModel, phone and name, so the action is rebuilt only when one of them
        // changes, not on every recomposition.
        val onAgregar = remember(viewModel, telefono, nombre) { AgregarContactoAccion(viewModel, telefono, nombre, contactosAgregadosAhora) }
        val onInvitar = remember(strInvitarMsg, context) { CompartirInvitacion(context, strInvitarMsg) }
        FilaContactoAgenda(
            nombre = nombre,
            telefono = telefono,
            yaAgregado = yaAgregado,
            estadoGasuri = estadoGasuri,
            strEnGasuri = strEnGasuri,
            strInvitar = strInvitar,
            strAgregar = strAgregar,
            theme = theme,
            onAgregar = onAgregar,
            onInvitar = onInvitar
        )
    }
}
