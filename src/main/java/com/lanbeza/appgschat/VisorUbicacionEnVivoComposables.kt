/*
 * Holds one reusable composable lambda, created once in the object, that draws a white stop icon,
 * an 8 dp gap and a semibold white label side by side.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object VisorUbicacionEnVivoComposables {
    /**
     * The RowScope receiver lays out the three children horizontally. The icon's null content
     * description leaves only the text for screen readers.
     */
    val stopShareLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Stop,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Detener compartir",
            color = Color.White,
            fontWeight = FontWeight.SemiBold
        )
    }
}
