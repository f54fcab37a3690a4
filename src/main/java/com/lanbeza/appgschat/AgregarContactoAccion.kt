/*
 * A no-argument callback that adds a contact through the view model and remembers its number.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.snapshots.SnapshotStateList

class AgregarContactoAccion(
    private val viewModel: GasuriViewModel,
    private val telContacto: String,
    private val nombreContacto: String,
    private val contactosAgregadosAhora: SnapshotStateList<String>,
) : () -> Unit {
    override fun invoke() {
        viewModel.agregarContacto(telContacto, nombreContacto)
        // Runs after agregarContacto, so the number is recorded only once that call returns.
        contactosAgregadosAhora.add(telContacto)
    }
}
