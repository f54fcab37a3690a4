@file:JvmName("ThememanagerKt")

package com.lanbeza.appgschat

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Reads GasuriTheme.modoActual during composition, so recomposition picks up a changed mode.
 */
@Composable
fun getAppTheme(): AppThemeColors {
    val isSystemDark = isSystemInDarkTheme()
    // In SISTEMA mode the result follows the device dark-mode setting; OSCURO and CLARO override
    // it.
    val isDark = when (GasuriTheme.modoActual) {
        ModoTema.SISTEMA -> isSystemDark
        ModoTema.OSCURO -> true
        ModoTema.CLARO -> false
    }

    // The accent colour stays the same in both modes; only text, surfaces and separators switch.
    return AppThemeColors(
        theme = Color(0xFF005BBB),
        textColor = if (isDark) Color.White else Color(0xFF1E293B),
        secondaryText = if (isDark) Color(0xFF94A3B8) else Color(0xFF64748B),
        card = if (isDark) Color(0xFF0F172A) else Color(0xFFF8F9FA),
        glassBackground = if (isDark) Color(0xFF1E293B) else Color.White.copy(alpha = 0.8f),
        separator = if (isDark) Color(0xFF334155) else Color.LightGray.copy(alpha = 0.25f)
    )
}
