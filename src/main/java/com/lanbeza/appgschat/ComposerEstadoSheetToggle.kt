/*
 * Callback that passes the captured contact's phone number to the exclusion toggle.
 */
package com.lanbeza.appgschat

class ComposerEstadoSheetToggle(
    private val onToggleExcluido: (String) -> Unit,
    private val contacto: ContactEntity,
) : () -> Unit {
    override fun invoke() {
        onToggleExcluido(contacto.phoneNumber)
    }
}
