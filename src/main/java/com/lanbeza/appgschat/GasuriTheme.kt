package com.lanbeza.appgschat

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object GasuriTheme {
    // Declaramos una variable para que el resto de la app sepa a qué tema quedó suscrita
    var modoActual by mutableStateOf(ModoTema.SISTEMA)
        private set

    // Se asigna en inicializar()
    lateinit var preferenceManager: ThemePreferenceManager

    // Función para inicializar el administrador de preferencias
    fun inicializar(context: Context) {
        // Must run before cambiarModo, or the lateinit access there throws.
        preferenceManager = ThemePreferenceManager(context)
        // Cargamos su opción almacenada inmediatamente al levantar
        modoActual = preferenceManager.recuperarModo()
    }

    // Cambia el modo en memoria y lo guarda en preferencias
    fun cambiarModo(nuevoModo: ModoTema) {
        // Updating the state first makes composables reading modoActual recompose even if the save
        // that follows fails.
        modoActual = nuevoModo
        preferenceManager.guardarModo(nuevoModo)
    }
}
