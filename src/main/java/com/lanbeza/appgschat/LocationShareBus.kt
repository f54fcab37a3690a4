package com.lanbeza.appgschat

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Una posición de una ubicación en vivo. El servicio guarda en [from] el chat con el que se comparte
 * ([to]): el número del contacto o el id del grupo.
 */
data class LocationLivePacket(val shareId: String, val from: String, val chatId: String, val latitude: Double, val longitude: Double) {
    /**
     * to and from are the same value: the number or group id of the shared chat.
     */
    val to get() = from
    val lat get() = latitude
    val lon get() = longitude
}

/** Bus entre GasuriLocationService y el view model, que reenvía cada posición al servidor. */
object LocationShareBus {
    /**
     * tryEmit never suspends. With no collector a packet is lost, and with 64 packets already
     * buffered tryEmit fails. Its result is ignored, so the caller never learns of either case.
     */
    private val _paquetes = MutableSharedFlow<LocationLivePacket>(extraBufferCapacity = 64)
    val paquetes: SharedFlow<LocationLivePacket> = _paquetes

    fun publish(paquete: LocationLivePacket) {
        _paquetes.tryEmit(paquete)
    }
}

/** Última posición recibida de una ubicación en vivo. */
data class LiveLocation(val lat: Double, val lon: Double, val from: String, val chatId: String, val timestamp: Long = System.currentTimeMillis())
