/*
 * Keeps the recording-cancel icon as a single composable lambda in a singleton object, so every
 * read returns the same instance.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Lambdas estables usadas por `ChatInput`. */
object ComposableSingletonsChatInput {
    /**
     * Unlike the close icons, this one has a spoken content description and a fixed 24 dp size.
     * Its tint is the same ARGB literal used by the delete and block icons in ChatsTab.
     */
    internal val iconoCancelarGrabacion: @Composable () -> Unit = {
            Icon(
                Icons.Rounded.DeleteOutline,
                contentDescription = "Cancelar grabación",
                modifier = Modifier.size(24.dp),
                tint = Color(0xFFE53935)
            )
    }
}
