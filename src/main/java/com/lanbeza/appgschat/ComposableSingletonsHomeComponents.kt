/*
 * Provides two fixed content lambdas for home-screen controls. They are held in an object so
 * callers pass the same instance each time.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsHomeComponents {

    /**
     * Suited to a RowScope slot such as a button body. The explicit 13 sp size overrides whatever
     * size the surrounding text style sets.
     */
    internal val textoBotonActualizar: @Composable (androidx.compose.foundation.layout.RowScope.() -> Unit) = {
        androidx.compose.material3.Text(
            text = "Actualizar",
            modifier = androidx.compose.ui.Modifier,
            fontSize = 13.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold
        )
    }

    /**
     * Drawn at 18 dp in white at 65% alpha. With a null contentDescription, any accessible
     * description of the close action must come from the caller.
     */
    internal val iconoCerrar: @Composable (() -> Unit) = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = null,
            modifier = androidx.compose.ui.Modifier.size(18.dp),
            tint = Color.White.copy(alpha = 0.65f)
        )
    }
}
