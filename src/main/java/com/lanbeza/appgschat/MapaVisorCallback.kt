/*
 * Copies a map share's id, expiry value and sender flag into three separate state holders, so one
 * three-argument callback sets all of them. The values are written in the order received, through
 * one setter each.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

class MapaVisorCallback(
    private val shareIdViendoMapa: MutableState<String?>,
    private val expiresAtViendoMapa: MutableState<Long>,
    private val esYoElEmisorViendoMapa: MutableState<Boolean>
) : (String, Long, Boolean) -> Unit {
    override fun invoke(shareId: String, expiresAt: Long, esYoElEmisor: Boolean) {
        setPantallaShareIdViendoMapa(shareIdViendoMapa, shareId)
        setPantallaExpiresAtViendoMapa(expiresAtViendoMapa, expiresAt)
        setPantallaEsYoElEmisorViendoMapa(esYoElEmisorViendoMapa, esYoElEmisor)
    }
}
