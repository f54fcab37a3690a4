/*
 * Builds the color set for the current composition, choosing dark or light values from
 * GasuriTheme.modoActual, where SISTEMA defers to the device's dark-theme setting.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun getAppTheme(): AppThemeColors {
    val isSystemDark = isSystemInDarkTheme()
    val isDark = when (GasuriTheme.modoActual) {
        ModoTema.SISTEMA -> isSystemDark
        ModoTema.OSCURO -> true
        ModoTema.CLARO -> false
    }

    // Only primary is the same in both modes; the light surface and border are translucent, so
    // they blend with whatever is drawn beneath.
    return AppThemeColors(
        primary = Color(0xFF005BBB),
        text = if (isDark) Color.White else Color(0xFF1E293B),
        textSecondary = if (isDark) Color(0xFF94A3B8) else Color(0xFF64748B),
        background = if (isDark) Color(0xFF0F172A) else Color(0xFFF8F9FA),
        surface = if (isDark) Color(0xFF1E293B) else Color.White.copy(alpha = 0.8f),
        border = if (isDark) Color(0xFF334155) else Color.LightGray.copy(alpha = 0.25f)
    )
}
