/*
 * Holds reusable composable lambdas for button content. Three are white Text labels with a
 * RowScope receiver, so they can only be invoked inside a row slot such as a Button's content.
 * Three are sized, tinted Icons with no content description. Each is a val in an object, so every
 * caller shares one lambda instance. The text, size and colour are fixed here, so a change reaches
 * every screen using them.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object StatesScreenComposables {
    val deleteLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Eliminar",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The only icon tinted non-white, and the largest at 28 dp.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Delete,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = Color(0xFFE53935)
        )
    }

    val saveLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Guardar", color = Color.White)
    }

    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Color.White
        )
    }

    /**
     * The AutoMirrored variant flips the arrow in right-to-left layouts.
     */
    val sendIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.Send,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    val doneLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Listo",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}
