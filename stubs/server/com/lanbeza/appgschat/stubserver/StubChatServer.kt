/*
 * Stand-in for the app's chat server (ws://chat.example and its HTTP side), which is not part of the
 * project. Tests start it in-process (StubChatServer().start()); `main` runs it alone (see README).
 * It listens on 127.0.0.1 only. MockWebServer carries the HTTP and websocket work.
 *
 * Protocol (the view model follows the same):
 * Base: WS_BASE = ws://host:port, HTTP_BASE = http://host:port (same host and port).
 * Phone numbers are compared by their digits, last 10 (`filter{isDigit}.takeLast(10)`).
 *
 * Websocket
 * - Connect: GET {WS_BASE}/ws/{phone} (websocket upgrade). One socket per number; a new connection for the same
 *   number replaces the old one (the old socket is closed). On connect the server delivers that number's queue.
 * - Every packet is one JSON text frame with "type" and "from".
 * - Any packet that has "to" is relayed verbatim to the socket of that number; queued (in order) while it is offline.
 * - Packets without "to" are the server's own:
 *   - register {from, nombre?, email?}: remembers the phone's name and e-mail (for /find_user_by_email).
 *   - contact_announce {from, contacts:"n1,n2,..."}: remembers the sender's contact list (no reply).
 *   - gasuri_query {from, sessionId, messageId, content, personalidad}: the assistant stand-in answers the sender with
 *     gasuri_response {type, from:"gasuri", sessionId, messageId:<new id>, replyTo:<query messageId>, content:<reply
 *     computed from the query>, timestamp}. The reply is the query's word count in brackets, then its words in
 *     reverse order, as the personality shapes them: BREVE keeps only the first of them, FORMAL writes them in
 *     capitals, DIVERTIDA spells each one backwards; AMABLE (or any other) leaves them as they are.
 * - Relayed packet types used by the app (server does nothing but relay them):
 *   user_msg {to, from, messageId, chatId, content, mediaType, mediaPath?, duracionMs, timestamp, replyToId?,
 *             replyToPreview?, replyToSender?, senderName?, groupId?, groupName?}
 *   msg_status {to, from, messageId, chatId, status}         reaction {to, from, messageId, chatId, emoji, reacciones}
 *   delete_for_all {to, from, messageId, chatId}             typing_start / typing_stop {to, from, chatId}
 *   profile_update {to, from, nombre?, estado?, fotoPerfil?, fechaNacimiento?, mostrarCumple}
 *   new_state {to, from, stateId, content, mediaType, authorName, mediaPath?, privacidad}
 *   state_like {to, from, stateId, liked}  state_seen {to, from, stateId}
 *   location_live_update {to, from, chatId, shareId, lat, lon}   location_live_stop {to, from, chatId, shareId}
 *   call_invite {to, from, callId, isVideo, callerName}  call_offer/call_answer {to, from, callId, sdp}
 *   call_ice {to, from, callId, candidate, sdpMid, sdpMLineIndex}  call_accept/call_reject/call_end {to, from, callId}
 *   group_create {to, from, groupId, nombre, descripcion, fotoPerfil?, adminId, members:[{phone,name,isAdmin}]}
 *   group_member_added / group_member_removed / group_admin {to, from, groupId, memberId, memberName}
 *   group_info {to, from, groupId, nombre, descripcion, fotoPerfil?}
 *   group_call_invite {to, from, callId, groupId, groupName, isVideo, callerName}
 *   group_call_join / group_call_leave / group_call_mute {to, from, callId, groupId}
 *   group_webrtc_offer / group_webrtc_answer / group_webrtc_ice {to, from, callId, groupId, sdp, sdpMid?, sdpMLineIndex?}
 *
 * HTTP
 * - GET  /check_user/{numero}            -> {"registered": bool}  (true for numbers that have connected)
 * - GET  /find_user_by_email?email=...   -> {"found": bool, "name": str, "phone": str}
 * - POST /upload_media (multipart: from_phone, file) -> {"url": "/media/<stored name>"}; GET /media/<name> serves it
 * - POST /register_fcm_token (form: phone, token) -> 200 {"ok": true}; keeps the token per number
 */
package com.lanbeza.appgschat.stubserver

import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject

class StubChatServer(val dataDir: File = Files.createTempDirectory("stub-chat-server").toFile()) {
    private val server = MockWebServer()
    private val sockets = HashMap<String, WebSocket>()
    private val queues = HashMap<String, ArrayDeque<String>>()
    /** Stored upload name -> its content type. */
    private val media = ConcurrentHashMap<String, String>()

    /** Numbers (last 10 digits) that have connected at least once. */
    val registered: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** FCM token per number (last 10 digits). */
    val fcmTokens: MutableMap<String, String> = ConcurrentHashMap()
    /** Contact list announced by each number (last 10 digits). */
    val contacts: MutableMap<String, List<String>> = ConcurrentHashMap()
    /** register packets by e-mail (lower case): the phone as sent and its name. */
    private val byEmail = ConcurrentHashMap<String, Pair<String, String>>()

    val port: Int get() = server.port
    val wsBase: String get() = "ws://127.0.0.1:$port"
    val httpBase: String get() = "http://127.0.0.1:$port"

    fun start(port: Int = 0): StubChatServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun stop() = server.shutdown()

    private fun handle(req: RecordedRequest): MockResponse {
        val url = req.requestUrl ?: return MockResponse().setResponseCode(400)
        val seg = url.pathSegments
        return when {
            seg.size == 2 && seg[0] == "ws" -> MockResponse().withWebSocketUpgrade(Conexion(clave(seg[1])))
            seg.size == 2 && seg[0] == "check_user" ->
                json(JSONObject().put("registered", clave(seg[1]) in registered))
            seg.size == 1 && seg[0] == "find_user_by_email" -> {
                val hit = byEmail[url.queryParameter("email").orEmpty().trim().lowercase()]
                json(JSONObject().put("found", hit != null).put("name", hit?.second ?: "").put("phone", hit?.first ?: ""))
            }
            seg.size == 1 && seg[0] == "upload_media" && req.method == "POST" -> subir(req)
            seg.size == 2 && seg[0] == "media" -> media[seg[1]]?.let { type ->
                MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(File(dataDir, seg[1]).readBytes()))
            } ?: MockResponse().setResponseCode(404)
            seg.size == 1 && seg[0] == "register_fcm_token" && req.method == "POST" -> {
                val form = req.body.readUtf8().split('&').filter { '=' in it }.associate {
                    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
                }
                val phone = form["phone"]
                val token = form["token"]
                if (phone == null || token == null) MockResponse().setResponseCode(400)
                else { fcmTokens[clave(phone)] = token; json(JSONObject().put("ok", true)) }
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun subir(req: RecordedRequest): MockResponse {
        val boundary = req.getHeader("Content-Type")?.toMediaType()?.parameter("boundary")
            ?: return MockResponse().setResponseCode(400)
        MultipartReader(req.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                if (Regex("""\bname="file"""").find(disposition) == null) continue
                val original = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()
                val ext = original.substringAfterLast('.', "").filter { it.isLetterOrDigit() }
                val name = UUID.randomUUID().toString() + if (ext.isEmpty()) "" else ".$ext"
                File(dataDir, name).writeBytes(part.body.readByteArray())
                media[name] = part.headers["Content-Type"] ?: "application/octet-stream"
                return json(JSONObject().put("url", "/media/$name"))
            }
        }
        return MockResponse().setResponseCode(400)
    }

    private fun json(o: JSONObject) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(o.toString())

    /** Sends to the number's socket, or queues it (in order) while the number is offline. */
    private fun entregar(clave: String, texto: String) = synchronized(sockets) {
        val cola = queues[clave]
        if (cola.isNullOrEmpty() && sockets[clave]?.send(texto) == true) return@synchronized
        queues.getOrPut(clave) { ArrayDeque() }.addLast(texto)
    }

    private inner class Conexion(val clave: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(sockets) {
            registered += clave
            sockets.put(clave, webSocket)?.close(1000, "replaced")
            val cola = queues[clave] ?: return@synchronized
            while (cola.isNotEmpty() && webSocket.send(cola.first())) cola.removeFirst()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val p = try { JSONObject(text) } catch (e: Exception) { return }
            if (p.has("to")) return entregar(clave(p.getString("to")), text)
            val from = p.optString("from")
            when (p.optString("type")) {
                "register" -> {
                    val email = p.optString("email").trim().lowercase()
                    if (email.isNotEmpty()) byEmail[email] = from to p.optString("nombre", from)
                }
                "contact_announce" -> contacts[clave] =
                    p.optString("contacts").split(',').map { it.trim() }.filter { it.isNotEmpty() }
                "gasuri_query" -> entregar(clave, JSONObject()
                    .put("type", "gasuri_response").put("from", "gasuri")
                    .put("sessionId", p.optString("sessionId"))
                    .put("messageId", UUID.randomUUID().toString())
                    .put("replyTo", p.optString("messageId"))
                    .put("content", responder(p.optString("content"), p.optString("personalidad")))
                    .put("timestamp", System.currentTimeMillis()).toString())
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            soltar(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = soltar(webSocket)

        private fun soltar(webSocket: WebSocket) = synchronized(sockets) {
            if (sockets[clave] === webSocket) sockets.remove(clave)
        }
    }

    companion object {
        fun clave(numero: String) = numero.filter { it.isDigit() }.takeLast(10)

        /** The assistant stand-in: the query's words, counted and read back in reverse order, shaped by the personality. */
        fun responder(consulta: String, personalidad: String): String {
            val palabras = consulta.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
            val respuesta = palabras.reversed().let { r ->
                when (personalidad) {
                    "BREVE" -> r.take(1)
                    "FORMAL" -> r.map { it.uppercase() }
                    "DIVERTIDA" -> r.map { it.reversed() }
                    else -> r
                }
            }
            return "(${palabras.size}) " + respuesta.joinToString(" ")
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val s = StubChatServer().start(args.firstOrNull()?.toInt() ?: 8080)
            println("Stub chat server: ${s.wsBase}/ws/{phone}, ${s.httpBase}, files in ${s.dataDir}")
            Thread.currentThread().join()
        }
    }
}
