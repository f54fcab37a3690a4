/*
 * Holds one shared grid-cell lambda that draws an empty placeholder tile. Because it lives in an
 * object, every caller reuses the same instance.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsGroupCallScreen {

    /**
     * The Int item index is ignored, so every cell looks the same. The 0.75 aspect ratio sets
     * height to width / 0.75; for example, a 90 dp wide cell is 120 dp tall. Clipping before the
     * background keeps the tinted fill inside the 12 dp corners.
     */
    internal val tileVacio: @Composable (LazyGridItemScope.(Int) -> Unit) = { _ ->
        Box(
            modifier = Modifier
                .aspectRatio(0.75f)
                .clip(RoundedCornerShape(12.dp))
                .background(
                    color = Color(0xFF0D1217).copy(alpha = 0.4f)
                )
        )
    }
}
