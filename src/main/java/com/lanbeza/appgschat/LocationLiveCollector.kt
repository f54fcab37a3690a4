package com.lanbeza.appgschat

import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

/**
 * Forwards each live location packet to the server, stamped with the local number as sender.
 */
class LocationLiveCollector(private val model: GasuriViewModel) : FlowCollector<LocationLivePacket> {
    override suspend fun emit(value: LocationLivePacket) {
        // With no local number set yet, packets are dropped, not queued.
        if (model.miNumero.isNotBlank()) {
            model.sendPacket(JSONObject().apply {
                put("type", "location_live_update")
                put("from", model.miNumero)
                put("to", value.to)
                put("chatId", value.chatId)
                put("shareId", value.shareId)
                put("lat", value.lat)
                put("lon", value.lon)
            })
        }
    }
}
