/*
 * Renders the call at a given list index as a call card, routing its call and video-call actions
 * to one callback with the contact id and a video flag.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class LlamadaItemContent(
    private val items: List<CallEntity>,
    private val theme: AppThemeColors,
    private val onIniciarLlamada: (String, Boolean) -> Unit
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val call = items[index]
        TarjetaLlamada(
            llamada    = call,
            theme      = theme,
            onLlamar   = { onIniciarLlamada(call.contactId, false) },
            onVideoLlamar = { onIniciarLlamada(call.contactId, true) }
        )
    }
}
