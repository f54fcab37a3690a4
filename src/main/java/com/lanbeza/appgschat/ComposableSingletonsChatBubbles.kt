/*
 * Holds two composable lambdas as values of a singleton object. Each draws a white rounded close
 * icon with no content description. Because they are stored properties, the chat screen receives
 * the same lambda instance on every recomposition instead of a fresh one.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Color

/** Lambdas estables usadas por la pantalla de chat (`GasuriChatUI`). */
object ComposableSingletonsChatBubbles {
    internal val iconoCerrarRespuesta: @Composable () -> Unit = {
            Icon(
                Icons.Rounded.Close,
                contentDescription = null,
                tint = Color.White
            )
    }
    /**
     * Draws exactly what iconoCerrarRespuesta draws, but it is a separate value, so restyling one
     * leaves the other unchanged.
     */
    internal val iconoCerrarVisor: @Composable () -> Unit = {
            Icon(
                Icons.Rounded.Close,
                contentDescription = null,
                tint = Color.White
            )
    }
}
