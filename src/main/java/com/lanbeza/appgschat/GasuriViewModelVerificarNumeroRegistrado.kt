/*
 * Decides on the IO dispatcher whether a phone number belongs to a registered user. Local data is
 * checked first, matching the digits against the user's own number, contacts and human sessions.
 * Then the server's check_user endpoint is queried for each variant in order, stopping at the
 * first registered=true. ERROR is returned only when there are no digits or an unexpected
 * exception escapes.
 */
package com.lanbeza.appgschat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/** Busca el número en datos locales y, si no aparece, consulta check_user en el servidor para cada variante */
internal suspend fun GasuriViewModel.verificarNumeroRegistrado(telefono: String): VerificacionResult =
    withContext(Dispatchers.IO) {
        try {
            val limpio = telefono.filter { it.isDigit() }
            // A number with no digits gives ERROR rather than NO_REGISTRADO.
            if (limpio.isEmpty()) return@withContext VerificacionResult.ERROR
            if (mismoNumeroTelefono(limpio, normalizarNumero(miNumero))) return@withContext VerificacionResult.REGISTRADO
            if (contactos.value.any { mismoNumeroTelefono(limpio, it.phoneNumber) }) return@withContext VerificacionResult.REGISTRADO
            if (_humanSessions.value.any { mismoNumeroTelefono(limpio, it.id) }) return@withContext VerificacionResult.REGISTRADO
            // The variants are built from the raw input, not from the digits-only string.
            val variantes = construirVariantesNumero(telefono)
            // The HTTP base is derived from WS_BASE by swapping the scheme: wss becomes https and
            // ws becomes http.
            val httpBase = GasuriViewModel.WS_BASE
                .replaceFirst("wss://", "https://")
                .replaceFirst("ws://",  "http://")
            for (v in variantes) {
                try {
                    val req = Request.Builder().url("$httpBase/check_user/$v").get().build()
                    val resp = client.newCall(req).execute()
                    if (resp.isSuccessful) {
                        val body = resp.body?.string() ?: continue
                        if (JSONObject(body).optBoolean("registered", false)) return@withContext VerificacionResult.REGISTRADO
                    } else resp.close()
                } catch (_: Exception) {}
            }
            VerificacionResult.NO_REGISTRADO
        } catch (_: Exception) { VerificacionResult.ERROR }
    }
