package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

class ContactItemContent(
    private val items: List<Any?>,
    private val theme: AppThemeColors,
    private val onChatSeleccionado: (String) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Every element must be a ContactEntity, or the cast throws ClassCastException.
        val item = items[index] as ContactEntity
        // The phone number fills the subtitle and is the id passed on click; an empty name gives
        // empty initials.
        ResultadoBusqueda(
            nombre = item.nombre,
            ultimoMensaje = item.phoneNumber,
            iniciales = item.nombre.take(1).uppercase(),
            theme = theme,
            onClick = { onChatSeleccionado(item.phoneNumber) }
        )
    }
}
