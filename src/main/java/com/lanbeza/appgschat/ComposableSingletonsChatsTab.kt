/*
 * Holds the composable lambdas for the conversation list as values of a singleton object: one
 * fills a button row and five draw single icons. Every read of a property returns the same
 * instance, so recompositions keep unchanged lambda references. All five icons share one ARGB
 * tint. The two confirmation variants differ only by an explicit 32 dp size, while the others take
 * the default Icon size.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Lambdas estables usadas por `ChatsTab`. */
object ComposableSingletonsChatsTab {
    /**
     * The RowScope receiver lets this be passed as a Row-scoped content slot. The icon, an 8 dp
     * spacer and the bold label follow each other in that order along the row, all in white. The
     * label comes from string resources, so it follows the device locale.
     */
    internal val contenidoBotonIniciarConversacion: @Composable RowScope.() -> Unit = {
            Icon(
                Icons.Rounded.AutoAwesome,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.iniciar_conversacion),
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
    }
    /**
     * Draws the same icon as iconoBorrarSesion; the two are kept as separate values.
     */
    internal val iconoBorrarConversacion: @Composable () -> Unit = {
            Icon(
                Icons.Rounded.Delete,
                contentDescription = null,
                tint = Color(0xFFE53935)
            )
    }
    /**
     * The only icon here that uses Block instead of Delete. It has no content description, so it
     * carries no spoken label of its own.
     */
    internal val iconoBloquear: @Composable () -> Unit = {
            Icon(
                Icons.Rounded.Block,
                contentDescription = null,
                tint = Color(0xFFE53935)
            )
    }
    /**
     * Draws the same 32 dp delete icon as iconoConfirmarBorrarSesion.
     */
    internal val iconoConfirmarBorrarConversacion: @Composable () -> Unit = {
            Icon(
                Icons.Rounded.Delete,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color(0xFFE53935)
            )
    }
    internal val iconoBorrarSesion: @Composable () -> Unit = {
            Icon(
                Icons.Rounded.Delete,
                contentDescription = null,
                tint = Color(0xFFE53935)
            )
    }
    internal val iconoConfirmarBorrarSesion: @Composable () -> Unit = {
            Icon(
                Icons.Rounded.Delete,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color(0xFFE53935)
            )
    }
}
