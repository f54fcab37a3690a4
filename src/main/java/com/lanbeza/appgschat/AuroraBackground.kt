/*
 * Fills the available space with the theme background and paints two soft radial glows over it,
 * one blue and one lilac. It then draws the given content on top. The Canvas comes before the
 * content in the same Box, so the glows always sit beneath it.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

@Composable
fun AuroraBackground(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val theme = getAppTheme()

    // Colores de la aurora: azul y lila
    val cAzul    = Color(0xFFB2EBF2)
    // Both glow colors are fixed and do not follow the theme; their alpha is lowered only when
    // drawing.
    val cLila    = Color(0xFFE1BEE7)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(theme.background)
    ) {
        // Centers and gradient radii scale with the canvas size. On a 1000×2000 px canvas the
        // first glow is centered at (150, 500) with gradient radius 750. The second is centered at
        // (850, 1500) with gradient radius 850.
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Capa 1: esquina superior izquierda
            drawCircle(
                brush  = Brush.radialGradient(
                    colors = listOf(
                        cAzul.copy(alpha = 0.35f),
                        Color.Transparent
                    ),
                    radius = size.width * 0.75f
                ),
                center = Offset(size.width * 0.15f, size.height * 0.25f),
            )
            // Capa 2: esquina inferior derecha
            drawCircle(
                brush  = Brush.radialGradient(
                    colors = listOf(
                        cLila.copy(alpha = 0.3f),
                        Color.Transparent
                    ),
                    radius = size.width * 0.85f
                ),
                center = Offset(size.width * 0.85f, size.height * 0.75f),
            )

        }

        // El contenido se dibuja por encima del fondo.
        content()
    }
}
