/*
 * Looks up a user by email through the server's HTTP endpoint, returning name and phone when
 * found.
 */
package com.lanbeza.appgschat

import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONObject

suspend fun GasuriViewModel.buscarPorEmail(email: String): EmailBusquedaEstado {
    return try {
        val baseHttp = GasuriViewModel.WS_BASE.replace("wss://", "https://").replace("ws://", "http://")
        val encodedEmail = URLEncoder.encode(email.trim(), "UTF-8")
        val req = Request.Builder().url("$baseHttp/find_user_by_email?email=$encodedEmail").get().build()
        // execute() blocks the calling thread until the response arrives.
        val res = client.newCall(req).execute()
        if (res.isSuccessful) {
            val json = JSONObject(res.body?.string() ?: "{}")
            if (json.optBoolean("found", false)) {
                val name = json.optString("name", "")
                val phone = json.optString("phone", "")
                EmailBusquedaEstado.Encontrado(name, phone)
            } else EmailBusquedaEstado.NoEncontrado
        } else { res.close(); EmailBusquedaEstado.NoEncontrado }
    } catch (_: Exception) {
        // Network errors and malformed JSON also report not found.
        EmailBusquedaEstado.NoEncontrado
    }
}
