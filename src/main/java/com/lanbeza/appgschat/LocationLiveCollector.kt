package com.lanbeza.appgschat

import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

/**
 * Forwards each live location packet to the server, stamped with the local number as sender, once
 * for each recipient of the chat (the contact, or the group's members).
 */
class LocationLiveCollector(private val model: GasuriViewModel) : FlowCollector<LocationLivePacket> {
    override suspend fun emit(value: LocationLivePacket) {
        // With no local number set yet, packets are dropped, not queued.
        if (model.miNumero.isNotBlank()) for (destino in model.destinatarios(value.to)) {
            model.sendPacket(JSONObject().apply {
                put("type", "location_live_update")
                put("from", model.miNumero)
                put("to", destino)
                put("chatId", value.chatId)
                put("shareId", value.shareId)
                put("lat", value.lat)
                put("lon", value.lon)
            })
        }
    }
}
