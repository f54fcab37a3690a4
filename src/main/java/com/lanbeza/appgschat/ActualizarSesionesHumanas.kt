/*
 * Updates name and photo on in-memory human sessions whose id ends in the same ten digits as the
 * sender; null arguments keep current values, and the rebuilt list replaces the old one.
 */
package com.lanbeza.appgschat

fun actualizarSesionesHumanas(
    from: String,
    model: GasuriViewModel,
    pNombre: String?,
    pFoto: String?
) {
    val senderClean = from.filter { it.isDigit() }.takeLast(10)
    val actualizadas = model._humanSessions.value.map { sesion ->
        val cleanId = sesion.id.filter { it.isDigit() }.takeLast(10)
        if (cleanId == senderClean) {
            sesion.copy(
                nombre = pNombre ?: sesion.nombre,
                fotoPerfil = pFoto ?: sesion.fotoPerfil
            )
        } else {
            sesion
        }
    }
    model._humanSessions.value = actualizadas
}
