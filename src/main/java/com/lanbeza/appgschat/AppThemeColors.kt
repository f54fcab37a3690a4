/*
 * Holds the six colors a theme supplies; AuroraBackground uses only background for its base fill.
 */
package com.lanbeza.appgschat

import androidx.compose.ui.graphics.Color

data class AppThemeColors(
            val primary: Color,
            val text: Color,
            val textSecondary: Color,
            val background: Color,
            val surface: Color,
            val border: Color
        )
