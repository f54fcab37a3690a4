/*
 * Saves the theme mode as its enum name in a private SharedPreferences file and restores it,
 * defaulting to SISTEMA.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.content.SharedPreferences

class ThemePreferenceManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("GasuriPrefs", Context.MODE_PRIVATE)

    fun guardarModo(modo: ModoTema) {
        prefs.edit().putString("TEMA", modo.name).apply()
    }

    fun recuperarModo(): ModoTema {
        val valor = prefs.getString("TEMA", ModoTema.SISTEMA.name)
        return try {
            ModoTema.valueOf(valor ?: ModoTema.SISTEMA.name)
        } catch (e: Exception) {
            ModoTema.SISTEMA
        }
    }
}
