package com.lanbeza.appgschat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import org.osmdroid.views.MapView

// Pausa y desconecta el MapView al salir del Composable y suelta la referencia.
class MapViewDisposer(private val mapViewRef: MutableState<MapView?>) : DisposableEffectResult {
    /**
     * Order matters: pause first, then detach, then drop the reference.
     */
    override fun dispose() {
        mapViewRef.value?.onPause()
        mapViewRef.value?.onDetach()
        // Clearing the state stops later reads from reaching a detached map.
        mapViewRef.value = null
    }
}
