/*
 * Holds the state of one profile slot and links that slot's Room database to the chat server.
 * Outgoing actions write to Room first and then send JSON packets through sendPacket, which queues
 * them while offline. Incoming websocket callbacks become SocketEvent values in an unbounded
 * channel, and a single collector handles them one at a time, routing each packet by its type
 * field to the message, group, status, location or call handlers. The UI reads Room through
 * eagerly started StateFlows and gets one-off notices as strings on uiEvents. The 1:1 and group
 * call packet handlers switch to the main thread before they touch call state.
 */
package com.lanbeza.appgschat

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.VideoSink
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

/**
 * Estado y lógica de la app: identidad, conexión con el servidor (websocket + HTTP), contactos,
 * chats, mensajes y medios, grupos, estados, sesiones de Gasuri, ubicación en vivo y almacenamiento.
 * El protocolo con el servidor está escrito en stubs/server (cabecera de StubChatServer.kt).
 */
class GasuriViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * These values are shared by every instance. Chat ids are told apart by prefix: ids starting
     * with PREFIJO_GRUPO are groups, ids starting with PREFIJO_GASURI are Gasuri sessions, and any
     * other id is a contact's phone number.
     */
    companion object {
        /** La propiedad de sistema "gasuri.server" apunta la app a otro servidor (p. ej. ws://127.0.0.1:8080). */
        val WS_BASE: String get() = System.getProperty("gasuri.server") ?: "ws://chat.example"
        val HTTP_BASE: String get() = WS_BASE.replaceFirst("wss://", "https://").replaceFirst("ws://", "http://")
        /**
         * This is the senderId given to group system messages created by guardarSistema.
         */
        const val REMITENTE_SISTEMA = "sistema"
        const val PREFIJO_GRUPO = "GROUP_"
        const val PREFIJO_GASURI = "GASURI_"
        /**
         * requestNewGasuriSession checks this cap against the current number of sessions.
         */
        const val MAX_SESIONES_GASURI = 5
    }

    /**
     * app is a getter, so it always returns the Application held by AndroidViewModel.
     */
    private val app: Application get() = getApplication()
    private val sessionManager = SessionManager(application)
    /**
     * The slot is read once at construction. Every DAO below and the choice of phone number depend
     * on it, so switching slot needs a new ViewModel.
     */
    private val slot = sessionManager.getActiveSlot()
    private val db = AppDatabase.getInstance(application, slot)
    /**
     * The DAO getters delegate to the slot's database on each access.
     */
    val contactsDao: ContactsDao get() = db.contactsDao()
    val messagesDao: MessagesDao get() = db.messagesDao()
    val groupsDao: GroupsDao get() = db.groupsDao()
    val statesDao: StatesDao get() = db.statesDao()
    val mediaDao: MediaDao get() = db.mediaDao()
    val callsDao: CallsDao get() = db.callsDao()
    val gasuriSessionsDao: GasuriSessionsDao get() = db.gasuriSessionsDao()
    val myProfileDao: MyProfileDao get() = db.myProfileDao()

    // ── Identidad ───────────────────────────────────────────────────────
    var miNumero: String = (if (slot == 0) sessionManager.getPhoneNumber() else sessionManager.getPhoneNumber2()) ?: ""
        /**
         * Outside code can only change the number through miTelefono or cambiarNumeroTelefono,
         * which also redo the account setup.
         */
        internal set

    /** Al iniciar sesión: guarda el número, crea el perfil, conecta y registra el token de push. */
    var miTelefono: String
        get() = miNumero
        set(value) {
            // The number is updated synchronously so that code reading miNumero right after the
            // assignment sees the new value. The token reset and setup then run on the IO
            // dispatcher.
            miNumero = value
            viewModelScope.launch(Dispatchers.IO) { olvidarToken(); prepararCuenta() }
        }

    /** El token de push se registra de nuevo para el número que entra, aunque el del aparato no cambie. */
    private fun olvidarToken() {
        // Overwriting the stored token with an empty string makes the stored value differ from the
        // device token, which the existing comment relies on for re-registration under the new
        // number.
        app.getSharedPreferences("gasuri_prefs", Context.MODE_PRIVATE).edit().putString(GasuriFirebaseService.PREF_FCM_TOKEN, "").apply()
    }

    /**
     * client is used for the websocket and for media downloads. uploadClient allows 120 s for
     * writes and reads.
     */
    val client: OkHttpClient = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
    val uploadClient: OkHttpClient = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build()

    /**
     * The extra buffer of 16 lets tryEmit succeed from non-suspending code such as
     * requestNewGasuriSession without waiting for slow collectors. There is no replay, so events
     * emitted while nothing collects are not kept.
     */
    internal val _uiEvents = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val uiEvents: SharedFlow<String> = _uiEvents

    /**
     * Only manejarEventoSocket and conectarConServidor set this state. sendPacket checks it to
     * decide between sending now and queueing.
     */
    internal val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    // ── Datos de Room del slot activo ──────────────────────────────────
    val contactos: StateFlow<List<ContactEntity>> = contactsDao.getAllContacts().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Each slot database is expected to hold one profile, so the first row is taken. The value is
     * null until one exists.
     */
    val miPerfil: StateFlow<MyProfileEntity?> = myProfileDao.getAllProfiles().map { it.firstOrNull() }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * Previews are indexed by chatId so that lookups by phone number in favoritos and
     * humanSessions are direct.
     */
    val chatPreviews: StateFlow<Map<String, ChatPreview>> = messagesDao.getChatPreviews().map { l -> l.associateBy { it.chatId } }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())
    /**
     * Blocked favorites are dropped. A favorite with no messages gets an empty preview text.
     */
    val favoritos: StateFlow<List<ItemChatHub>> = combine(contactsDao.getFavoritos(), chatPreviews) { favs, previews ->
        favs.filter { !it.estaBloqueado }.map { ItemChatHub(it.phoneNumber, it.nombre, previews[it.phoneNumber]?.content ?: "", it.fotoPerfil) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Every session row is mapped with isIA = true, which makes TarjetaChatPremium show the Gasuri
     * icon instead of an avatar.
     */
    val gasuriSessions: StateFlow<List<ItemChatHub>> = gasuriSessionsDao.getAllSessions().map { l ->
        l.map { ItemChatHub(it.sessionId, it.nombre, it.ultimoMensaje, isIA = true) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val grupos: StateFlow<List<GroupEntity>> = groupsDao.getAllGroups().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val llamadas: StateFlow<List<CallEntity>> = callsDao.getAllCalls().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * The 24-hour cutoff is computed once, when this property is initialized, and then passed to
     * the query.
     */
    val estados: StateFlow<List<StateEntity>> = statesDao.getActiveStates(System.currentTimeMillis() - 24 * 3600_000L).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Chats con contactos (id = número), del más reciente al más antiguo. */
    internal val _humanSessions = MutableStateFlow<List<ItemChatHub>>(emptyList())
    /**
     * This is filled only by the combine in init.
     */
    val humanSessions: StateFlow<List<ItemChatHub>> = _humanSessions.asStateFlow()

    /** Mensajes en RAM por chat (número, grupo o sesión de Gasuri); los llena el chat abierto. */
    internal val _allMessagesRam = MutableStateFlow<Map<String, List<ChatMessage>>>(emptyMap())
    /** Un mensaje que llega por Room y por un ayudante que lo agrega a RAM se muestra una vez. */
    fun mensajesDe(chatId: String): Flow<List<ChatMessage>> = _allMessagesRam.map { messagesFor(chatId, it).distinctBy { m -> m.messageId } }

    /** Chats cuyo interlocutor está escribiendo. */
    private val _escribiendo = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Holds the chat ids from chatDeEntrada. Typing packets add and remove entries, so the same id
     * never appears twice.
     */
    val escribiendo: StateFlow<Set<String>> = _escribiendo.asStateFlow()

    internal val _agendaVerifCache: MutableMap<String, Boolean> = ConcurrentHashMap()

    /**
     * Maps shareId to expiry time in milliseconds for this device's own live shares.
     * detenerUbicacionEnVivo removes entries.
     */
    internal val _activeShares = MutableStateFlow<Map<String, Long>>(emptyMap())
    val activeShares: StateFlow<Map<String, Long>> = _activeShares.asStateFlow()
    /**
     * Maps shareId to the latest position received from others. It is filled by
     * location_live_update packets.
     */
    private val _liveLocations = MutableStateFlow<Map<String, LiveLocation>>(emptyMap())
    val liveLocations: StateFlow<Map<String, LiveLocation>> = _liveLocations.asStateFlow()

    /**
     * Holds bytes reported by mediaDao.getTotalStorageUsed and is refreshed by
     * calcularAlmacenamiento.
     */
    private val _almacenamiento = MutableStateFlow(0L)
    val almacenamiento: StateFlow<Long> = _almacenamiento.asStateFlow()

    // ── Conexión ───────────────────────────────────────────────────────
    private var webSocket: WebSocket? = null
    /**
     * A generation counter. Each connect increments it, and listener callbacks compare the value
     * they captured, so callbacks from an earlier socket do not change the state of the current
     * one.
     */
    @Volatile private var conexiones = 0
    /**
     * Serialized packets waiting for a connection. They are drained in FIFO order right after the
     * register packet on each connect.
     */
    private val pendientes = ConcurrentLinkedQueue<String>()
    /**
     * With unlimited capacity, trySend from OkHttp's threads never fails for lack of room, and
     * events keep their arrival order.
     */
    private val eventosSocket = Channel<SocketEvent>(Channel.UNLIMITED)
    /**
     * The observation job of the open chat, so that opening another chat cancels the previous one.
     */
    private var chatObservado: Job? = null

    init {
        viewModelScope.launch {
            // Only contacts that already have at least one message become chat rows, so a contact
            // without a conversation stays off the chats tab.
            combine(chatPreviews, contactos) { previews, lista ->
                lista.filter { previews.containsKey(it.phoneNumber) }
                    .map { ItemChatHub(it.phoneNumber, it.nombre, previews[it.phoneNumber]?.content ?: "", it.fotoPerfil) }
                    .sortedWith(PreviewDescendingComparator(previews))
            }.collect { _humanSessions.value = it }
        }
        // This is the only consumer of the channel, so socket events, including incoming packets,
        // are processed strictly one after another on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            eventosSocket.receiveAsFlow().collect { evento -> manejarEventoSocket(evento) }
        }
        // Position packets from the location service bus are handed to LocationLiveCollector along
        // with this ViewModel.
        viewModelScope.launch { LocationShareBus.paquetes.collect(LocationLiveCollector(this@GasuriViewModel)) }
        // With a stored number the account is prepared at startup. Without one, it waits for
        // miTelefono to be set.
        if (miNumero.isNotBlank()) viewModelScope.launch(Dispatchers.IO) { prepararCuenta() }
    }

    /**
     * Order matters: the number is stored, the profile exists before the register packet reads its
     * name, expired statuses are purged, storage is measured, the socket opens, and finally the
     * push token is registered for miNumero.
     */
    private suspend fun prepararCuenta() {
        app.getSharedPreferences("gasuri_prefs", Context.MODE_PRIVATE).edit().putString("mi_numero", miNumero).apply()
        // A first-time profile uses the number as its display name.
        if (myProfileDao.getMyProfile() == null) myProfileDao.saveProfile(MyProfileEntity(phoneNumber = miNumero, nombre = miNumero, profileSlot = slot))
        statesDao.deleteExpiredStates(System.currentTimeMillis() - 24 * 3600_000L)
        calcularAlmacenamiento()
        conectarConServidor()
        GasuriFirebaseService.obtenerToken { GasuriFirebaseService.registrarTokenEnServidor(app, miNumero, it) }
    }

    fun conectarConServidor() {
        // With no number there is no endpoint path, so nothing connects and the state is left
        // unchanged.
        if (miNumero.isBlank()) return
        // The old socket is closed first. Its later callbacks carry an older generation number and
        // are ignored by the checks below.
        webSocket?.close(1000, null)
        _connectionState.value = ConnectionState.Connecting
        // The server path ends with the user's own number, for example WS_BASE + "/ws/5512345678".
        val request = Request.Builder().url("$WS_BASE/ws/$miNumero").build()
        val conexion = ++conexiones
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            // Each callback only posts to the channel. All real work happens on the collector, off
            // OkHttp's thread.
            override fun onOpen(webSocket: WebSocket, response: Response) { if (conexion == conexiones) eventosSocket.trySend(SocketEvent.OnConnected) }
            override fun onMessage(webSocket: WebSocket, text: String) { eventosSocket.trySend(SocketEvent.OnMessageReceived(text)) }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { if (conexion == conexiones) eventosSocket.trySend(SocketEvent.OnDisconnected) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { if (conexion == conexiones) eventosSocket.trySend(SocketEvent.OnError(t.message ?: "error")) }
        })
    }

    /**
     * Events arrive here from the single collector in init, so two packets are never processed at
     * the same time.
     */
    private suspend fun manejarEventoSocket(evento: SocketEvent) {
        when (evento) {
            is SocketEvent.OnMessageReceived -> try { procesarMensajeEntrante(evento.rawJson) } catch (e: Exception) { Log.e("Gasuri", "Paquete no procesado: ${e.message}") }
            SocketEvent.OnConnected -> {
                // The state is set to Connected before the register packet so that sendPacket
                // sends it right away instead of queueing it behind older packets.
                _connectionState.value = ConnectionState.Connected
                sendPacket(JSONObject().apply {
                    put("type", "register"); put("from", miNumero); put("nombre", miPerfil.value?.nombre ?: miNumero)
                    // The first Google account email, if any, is attached to registration.
                    obtenerCuentasGoogle(app).firstOrNull()?.let { put("email", it) }
                })
                // Queued packets are flushed after registration, oldest first, until the queue is
                // empty.
                while (true) { webSocket?.send(pendientes.poll() ?: break) }
                // After the flush, contacts are announced and failed uploads are retried, because
                // both need a live connection.
                announceContacts()
                reintentarSubidasPendientes()
            }
            // After a normal close the state goes to Disconnected and reconnectIfNotConnected is
            // called. After an error the state keeps the message and reconnectAfterDelay is called
            // with 3000.
            SocketEvent.OnDisconnected -> { _connectionState.value = ConnectionState.Disconnected; reconnectIfNotConnected() }
            is SocketEvent.OnError -> { _connectionState.value = ConnectionState.Error(evento.error); reconnectAfterDelay(3000) }
        }
    }

    /** Envía un paquete al servidor; sin conexión queda en cola hasta reconectar. */
    fun sendPacket(packet: JSONObject): Boolean {
        val texto = packet.toString()
        // It sends now only when the state is Connected and OkHttp accepts the frame. Otherwise
        // the text is queued, and false tells the caller the packet is pending rather than lost.
        if (_connectionState.value == ConnectionState.Connected && webSocket?.send(texto) == true) return true
        pendientes.add(texto)
        return false
    }

    override fun onCleared() {
        // The socket is closed with the normal close code when the ViewModel is destroyed.
        webSocket?.close(1000, null)
        webSocket = null
    }

    // ── Números de teléfono ─────────────────────────────────────────────
    fun normalizarNumero(numero: String): String = numero.filter { it.isDigit() }.takeLast(10)

    /**
     * Numbers are compared on their last 10 digits, so "+52 1 (55) 1234-5678" and "5512345678"
     * both reduce to "5512345678" and match. An input with no digits never matches anything, even
     * another digit-less input.
     */
    fun mismoNumeroTelefono(a: String, b: String): Boolean {
        val na = normalizarNumero(a)
        return na.isNotEmpty() && na == normalizarNumero(b)
    }

    /** Formas del número que se prueban en /check_user: como se escribió, últimos 10 dígitos y con lada 52/521. */
    fun construirVariantesNumero(telefono: String): List<String> {
        // The list keeps the order and removes duplicates. For example, "5512345678" gives
        // ["5512345678", "525512345678", "5215512345678"], because the first two forms are equal.
        val digitos = telefono.filter { it.isDigit() }
        val diez = digitos.takeLast(10)
        return listOf(digitos, diez, "52$diez", "521$diez").filter { it.isNotEmpty() }.distinct()
    }

    /**
     * The exact stored number is tried first, then a match on the last ten digits, so a packet
     * from "525512345678" finds a contact saved as "5512345678".
     */
    private suspend fun contactoDe(numero: String): ContactEntity? =
        contactsDao.getContact(numero) ?: contactsDao.getContactByLastTen(normalizarNumero(numero))

    // ── Contactos ───────────────────────────────────────────────────────
    fun agregarContacto(telefono: String, nombre: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // An existing contact, found exactly or by its last ten digits, keeps its row and
            // other fields and only gets the new name.
            val existente = contactoDe(telefono)
            contactsDao.insertContact(existente?.copy(nombre = nombre) ?: ContactEntity(phoneNumber = telefono, nombre = nombre))
            // The contact list changed, so it is announced again on the IO dispatcher.
            announceContacts()
        }
    }

    fun bloquearContacto(chatId: String) {
        viewModelScope.launch(Dispatchers.IO) { contactsDao.bloquearContacto(chatId) }
    }

    fun alternarFavorito(telefono: String, esFavorito: Boolean) {
        viewModelScope.launch(Dispatchers.IO) { contactsDao.toggleFavorito(telefono, esFavorito) }
    }

    /** Silencia las notificaciones del chat; horas = -1 es para siempre. */
    fun silenciarChat(chatId: String, horas: Int) {
        // Notifications are turned off right away. For horas > 0 they are turned back on after the
        // delay, for example 8 hours is 28,800,000 ms. For -1 or 0 nothing re-enables them.
        viewModelScope.launch(Dispatchers.IO) {
            contactsDao.toggleNotificaciones(chatId, false)
            if (horas > 0) {
                // The delay runs in viewModelScope, so the re-enable only happens while this
                // ViewModel is still alive.
                kotlinx.coroutines.delay(horas * 3600_000L)
                contactsDao.toggleNotificaciones(chatId, true)
            }
        }
    }

    fun borrarConversacionLocal(chatId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Room and the in-memory map are both cleared so the open chat empties at once.
            messagesDao.deleteMessagesForChat(chatId)
            _allMessagesRam.value = _allMessagesRam.value - chatId
        }
    }

    // ── Mensajes ────────────────────────────────────────────────────────
    /** Observa los mensajes de un chat en Room y los deja en RAM; los marca como leídos. */
    fun selectChat(chatId: String): Job {
        // Only one chat is observed at a time. The previous observer is cancelled before the new
        // id is recorded.
        chatObservado?.cancel()
        // recibirMensaje reads this id to store messages for the open chat as already read.
        chatObservadoId = chatId
        return viewModelScope.launch(Dispatchers.IO) {
            messagesDao.markChatAsRead(chatId)
            // The returned Job identifies this observation. deseleccionarChat compares against it
            // so that closing an older screen does not stop a newer one.
            messagesDao.getMessagesForChat(chatId).collect(ObservadorMensajesChat(this@GasuriViewModel, chatId))
        }.also { chatObservado = it }
    }

    /**
     * Enum fields are stored by name, and read state is decided by the caller: own and system
     * messages are stored as read, and incoming ones are read only if their chat is open.
     */
    private fun aEntidad(chatId: String, m: ChatMessage, leido: Boolean) = MessageEntity(
        messageId = m.messageId, chatId = chatId, senderId = m.senderId, senderRole = m.senderRole.name,
        content = m.content, timestamp = m.timestamp, isRead = leido, mediaPath = m.mediaPath, mediaType = m.tipo.name,
        status = m.status.name, replyToId = m.replyToId, replyToPreview = m.replyToPreview, replyToSender = m.replyToSender,
        isDeletedForAll = m.isDeletedForAll, reacciones = m.reacciones
    )

    /** Destinatarios de un chat: el contacto, o los miembros del grupo menos yo. */
    internal suspend fun destinatarios(chatId: String): List<String> =
        if (chatId.startsWith(PREFIJO_GRUPO)) groupsDao.getMembersList(chatId).map { it.memberId }.filterNot { mismoNumeroTelefono(it, miNumero) }
        else listOf(chatId)

    /** Envía texto o cualquier [MensajeTipo]; los archivos (ruta local) se suben antes de avisar al destino. */
    fun enviarMensajeMedia(chatId: String, tipo: MensajeTipo, contenido: String, duracionMs: Long = 0L, replyTo: ChatMessage? = null) {
        // The work runs on IO because enviarMensaje uses Room and may upload a file.
        viewModelScope.launch(Dispatchers.IO) { enviarMensaje(chatId, tipo, contenido, duracionMs, replyTo) }
    }

    private suspend fun enviarMensaje(chatId: String, tipo: MensajeTipo, contenido: String, duracionMs: Long, replyTo: ChatMessage?) {
        // Blank text is dropped, but media types with an empty path still go through.
        if (tipo == MensajeTipo.TEXTO && contenido.isBlank()) return
        val esArchivo = tipo in setOf(MensajeTipo.IMAGEN, MensajeTipo.VIDEO, MensajeTipo.AUDIO, MensajeTipo.DOCUMENTO)
        // A media value starting with "http" is already uploaded, for example a forwarded received
        // file, so it is sent as is. Anything else is treated as a local file path.
        val archivo = if (esArchivo && !contenido.startsWith("http")) File(contenido) else null
        // For "/files/foto.jpg" the text becomes "foto.jpg". For a remote URL it becomes the part
        // after the last slash. Text messages keep their content.
        val texto = when {
            archivo != null -> archivo.name
            esArchivo -> contenido.substringAfterLast('/')
            else -> contenido
        }
        // Local files start as SENDING until the upload succeeds. Text and already-remote media
        // are SENT right away.
        val msg = ChatMessage(
            senderId = miNumero, senderRole = SenderRole.USER, content = texto, tipo = tipo,
            mediaPath = if (esArchivo) contenido else null, duracionMs = duracionMs,
            status = if (archivo != null) MessageStatus.SENDING else MessageStatus.SENT,
            replyToId = replyTo?.messageId, replyToPreview = replyTo?.content?.take(80),
            replyToSender = replyTo?.senderId
        )
        // The message is stored before any network step, so it appears in the chat immediately,
        // even if the upload or send fails later.
        messagesDao.insertMessage(aEntidad(chatId, msg, true))
        // Gasuri sessions skip uploads and per-recipient packets. A single query carrying the raw
        // content and the chosen personality goes to the server, and the answer arrives later as
        // gasuri_response.
        if (chatId.startsWith(PREFIJO_GASURI)) {
            sendPacket(JSONObject().apply {
                put("type", "gasuri_query"); put("from", miNumero); put("sessionId", chatId)
                put("messageId", msg.messageId); put("content", contenido); put("personalidad", personalidadGasuri)
            })
            actualizarSesionGasuri(chatId, contenido)
            return
        }
        // The group's list row is updated with a short preview, such as "📷 Foto" for an image.
        if (chatId.startsWith(PREFIJO_GRUPO)) actualizarUltimoMensajeGrupo(this, chatId, vistaPrevia(tipo, texto), msg)
        var url = if (esArchivo && archivo == null) contenido else null
        if (archivo != null) {
            // The media row is recorded before uploading. If the upload fails, it stays pending
            // for reintentarSubidasPendientes on the next connect.
            val media = MediaItemEntity(msg.messageId, chatId, miNumero, archivo.absolutePath, tipoDeMedio(tipo), archivo.name, archivo.length())
            mediaDao.insertMedia(media)
            url = uploadMedia(archivo.absolutePath, tipo)
            // On upload failure the message is marked FAILED, the UI is told which type failed,
            // and no packet is sent.
            if (url == null) {
                messagesDao.updateStatus(msg.messageId, MessageStatus.FAILED.name)
                _uiEvents.emit("UPLOAD_FAILED:${tipo.name}")
                return
            }
            mediaDao.markAsUploaded(media.mediaId, url)
            messagesDao.updateStatus(msg.messageId, MessageStatus.SENT.name)
        }
        // Only a message that was stored and, if needed, uploaded reaches this point. url is null
        // for text, the uploaded link for local files, and the original link for remote media.
        enviarPaqueteMensaje(chatId, msg, url)
    }

    private suspend fun enviarPaqueteMensaje(chatId: String, msg: ChatMessage, url: String?) {
        // The group is loaded once so every recipient's packet carries the same groupId and name.
        // Receivers file the message under that groupId.
        val grupo = if (chatId.startsWith(PREFIJO_GRUPO)) groupsDao.getGroup(chatId) else null
        // Each recipient gets a separate packet through sendPacket, so while offline all of them
        // wait in the queue.
        for (destino in destinatarios(chatId)) {
            sendPacket(JSONObject().apply {
                put("type", "user_msg"); put("to", destino); put("from", miNumero)
                put("messageId", msg.messageId); put("chatId", chatId); put("content", msg.content)
                // mediaPath is sent only when there is a URL, so a local path is never sent.
                put("mediaType", msg.tipo.name); url?.let { put("mediaPath", it) }; put("duracionMs", msg.duracionMs)
                put("timestamp", msg.timestamp); put("senderName", miPerfil.value?.nombre ?: miNumero)
                msg.replyToId?.let { put("replyToId", it); put("replyToPreview", msg.replyToPreview); put("replyToSender", msg.replyToSender) }
                grupo?.let { put("groupId", it.groupId); put("groupName", it.nombre) }
            })
        }
    }

    /** Sube de nuevo los archivos cuya subida falló y envía sus mensajes. */
    private suspend fun reintentarSubidasPendientes() {
        // This runs after each successful connect. An upload that fails again is skipped with
        // continue and stays pending for the next connect.
        for (media in mediaDao.getPendingUploads()) {
            // Rows from other senders are downloaded media and are never uploaded from here.
            if (media.senderId != miNumero) continue
            val entidad = messagesDao.getMessage(media.mediaId) ?: continue
            // A row with no mediaType, or with a message that no longer exists, is skipped.
            val tipo = MensajeTipo.valueOf(entidad.mediaType ?: continue)
            val url = uploadMedia(media.localPath, tipo) ?: continue
            mediaDao.markAsUploaded(media.mediaId, url)
            messagesDao.updateStatus(media.mediaId, MessageStatus.SENT.name)
            // The packet is rebuilt from the stored message row, with only the id, sender,
            // content, timestamp and type carried over.
            enviarPaqueteMensaje(media.chatId, ChatMessage(entidad.messageId, entidad.senderId, SenderRole.USER, entidad.content, entidad.timestamp, tipo = tipo), url)
        }
    }

    /**
     * This public form delegates to the three-argument overload, passing 3.
     */
    suspend fun uploadMedia(localPath: String, tipo: MensajeTipo): String? = uploadMedia(localPath, tipo, 3)

    /**
     * Maps message types to the media type names stored in the media table. Every non-media type
     * falls to "DOCUMENT".
     */
    private fun tipoDeMedio(tipo: MensajeTipo) = when (tipo) {
        MensajeTipo.IMAGEN -> "IMAGE"
        MensajeTipo.VIDEO -> "VIDEO"
        MensajeTipo.AUDIO -> "AUDIO"
        else -> "DOCUMENT"
    }

    /**
     * Builds the text shown as a group's last message.
     */
    private fun vistaPrevia(tipo: MensajeTipo, texto: String) = when (tipo) {
        MensajeTipo.IMAGEN -> "📷 Foto"
        MensajeTipo.VIDEO -> "🎬 Video"
        MensajeTipo.AUDIO -> "🎤 Audio"
        MensajeTipo.DOCUMENTO -> "📄 $texto"
        MensajeTipo.UBICACION, MensajeTipo.UBICACION_VIVO -> "📍 Ubicación"
        // A contact message's content has the form "name|number", so "Casa|5512345678" previews as
        // "👤 Casa".
        MensajeTipo.CONTACTO -> "👤 ${texto.substringBefore('|')}"
        MensajeTipo.TEXTO -> texto
    }

    /** MIME por los primeros bytes del archivo; si no se reconoce, por el tipo de mensaje. */
    fun detectarMimePorContenido(file: File, tipo: MensajeTipo): String {
        // Reads up to the first 12 bytes. A shorter file leaves the rest of the array at zero.
        val cabecera = ByteArray(12).also { b -> file.inputStream().use { it.read(b) } }
        // ISO_8859_1 maps each byte to exactly one char, so string index n is byte n, and
        // substring(8) is bytes 8 to 11.
        val ascii = String(cabecera, Charsets.ISO_8859_1)
        // The checks run in order and the first match wins, so the ftyp brand test for HEIC comes
        // before the generic ftyp case.
        return when {
            cabecera[0] == 0xFF.toByte() && cabecera[1] == 0xD8.toByte() -> "image/jpeg"
            ascii.startsWith("\u0089PNG") -> "image/png"
            ascii.startsWith("GIF8") -> "image/gif"
            ascii.startsWith("RIFF") && ascii.substring(8) == "WEBP" -> "image/webp"
            ascii.startsWith("%PDF") -> "application/pdf"
            ascii.substring(4, 8) == "ftyp" && ascii.substring(8) in setOf("heic", "heix", "mif1") -> "image/heic"
            // ftyp containers that are not HEIC are split by the message type, so a voice note
            // becomes audio and anything else becomes video.
            ascii.substring(4, 8) == "ftyp" -> if (tipo == MensajeTipo.AUDIO) "audio/mp4" else "video/mp4"
            else -> when (tipo) {
                MensajeTipo.IMAGEN -> "image/jpeg"
                MensajeTipo.VIDEO -> "video/mp4"
                MensajeTipo.AUDIO -> "audio/mp4"
                else -> "application/octet-stream"
            }
        }
    }

    /**
     * Typing signals go to every recipient of the chat, as packets of type typing_start and
     * typing_stop.
     */
    fun sendTypingStart(chatId: String) = enviarATodos(chatId, "typing_start")

    fun sendTypingStop(chatId: String) = enviarATodos(chatId, "typing_stop")

    /**
     * Recipients are resolved on IO, because groups need a Room query. extra adds packet-specific
     * fields after the common ones.
     */
    private fun enviarATodos(chatId: String, tipo: String, extra: JSONObject.() -> Unit = {}) {
        viewModelScope.launch(Dispatchers.IO) {
            for (destino in destinatarios(chatId)) sendPacket(JSONObject().apply {
                put("type", tipo); put("to", destino); put("from", miNumero); put("chatId", chatId); extra()
            })
        }
    }

    /** Pone o quita mi reacción; las reacciones son JSON {"emoji": ["número", ...]}. */
    fun toggleReaccion(messageId: String, chatId: String, emoji: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // A message that is missing locally is ignored, and no packet is sent.
            val entidad = messagesDao.getMessage(messageId) ?: return@launch
            val json = JSONObject(entidad.reacciones)
            val quienes = json.optJSONArray(emoji) ?: JSONArray()
            val lista = (0 until quienes.length()).map { quienes.getString(it) }.toMutableList()
            // This acts as a toggle. If this device's number was in the list it is removed,
            // otherwise it is added. With {"👍":["111"]} and miNumero "222", the result is
            // {"👍":["111","222"]}.
            if (!lista.remove(miNumero)) lista.add(miNumero)
            // An emoji left with no reactors is removed, so the JSON holds no empty arrays.
            if (lista.isEmpty()) json.remove(emoji) else json.put(emoji, JSONArray(lista))
            actualizarReaccionesMensaje(this@GasuriViewModel, messageId, json.toString())
            // The whole reaction JSON is sent, and the receiver stores it as is, replacing its own
            // copy.
            enviarATodos(chatId, "reaction") { put("messageId", messageId); put("emoji", emoji); put("reacciones", json.toString()) }
        }
    }

    fun reenviarMensaje(msg: ChatMessage, chatIds: Set<String>) {
        // A received file has a URL in mediaPath, so forwarding it skips the upload. A file this
        // device sent has a local path and is uploaded again. Each target chat gets a new message
        // id.
        for (chatId in chatIds) enviarMensajeMedia(chatId, msg.tipo, msg.mediaPath ?: msg.content, msg.duracionMs)
    }

    fun eliminarParaTodos(chatId: String, messageId: String) {
        // The local mark and the remote notice are started independently, so the notice goes out
        // even if the local row is missing.
        viewModelScope.launch(Dispatchers.IO) { marcarEliminado(messageId) }
        enviarATodos(chatId, "delete_for_all") { put("messageId", messageId) }
    }

    /** Si era el último mensaje de su grupo, la fila del grupo deja de mostrar su texto. */
    private suspend fun marcarEliminado(messageId: String) {
        messagesDao.markDeletedForAll(messageId)
        val m = messagesDao.getMessage(messageId) ?: return
        // The message is re-read after marking, and the group row takes its stored content only
        // when this message was the group's latest. getGroup is null for non-group chats, so they
        // are skipped.
        if (groupsDao.getGroup(m.chatId)?.ultimoMensajeTimestamp == m.timestamp) groupsDao.updateLastMessage(m.chatId, m.content, m.timestamp)
    }

    // ── Perfil ──────────────────────────────────────────────────────────
    /** fotoPerfilLocal: null conserva la foto, "" la quita, una ruta la sube. */
    fun actualizarMiPerfil(nombre: String, estadoPerfil: String, fechaNacimiento: String?, mostrarCumple: Boolean, fotoPerfilLocal: String? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            // A missing profile row is created on the fly with this slot and number.
            val actual = myProfileDao.getMyProfile() ?: MyProfileEntity(phoneNumber = miNumero, nombre = nombre, profileSlot = slot)
            val foto = when {
                fotoPerfilLocal == null -> actual.fotoPerfil
                fotoPerfilLocal.isEmpty() -> null
                else -> uploadMedia(fotoPerfilLocal, MensajeTipo.IMAGEN) ?: actual.fotoPerfil
            }
            val nuevo = actual.copy(nombre = nombre, estadoPerfil = estadoPerfil, fechaNacimiento = fechaNacimiento, mostrarCumple = mostrarCumple, fotoPerfil = foto)
            myProfileDao.saveProfile(nuevo)
            // Every contact is told after saving, so the stored profile and the broadcast agree.
            avisarPerfil(nuevo)
        }
    }

    suspend fun subirFotoPerfil(localPath: String) {
        val url = uploadMedia(localPath, MensajeTipo.IMAGEN)
        // If the upload fails, the UI is notified with the same event string used for message
        // uploads, and nothing is saved.
        if (url == null) { _uiEvents.emit("UPLOAD_FAILED:${MensajeTipo.IMAGEN.name}"); return }
        val perfil = (myProfileDao.getMyProfile() ?: MyProfileEntity(phoneNumber = miNumero, nombre = miNumero, profileSlot = slot)).copy(fotoPerfil = url)
        myProfileDao.saveProfile(perfil)
        avisarPerfil(perfil)
    }

    private fun avisarPerfil(perfil: MyProfileEntity) {
        // Only contacts in the current contactos snapshot are notified, with one packet each.
        // Unreachable sends wait in the queue.
        for (contacto in contactos.value) sendPacket(JSONObject().apply {
            put("type", "profile_update"); put("to", contacto.phoneNumber); put("from", miNumero)
            put("nombre", perfil.nombre); put("estado", perfil.estadoPerfil); perfil.fotoPerfil?.let { put("fotoPerfil", it) }
            perfil.fechaNacimiento?.let { put("fechaNacimiento", it) }; put("mostrarCumple", perfil.mostrarCumple)
        })
    }

    // ── Paquetes entrantes ──────────────────────────────────────────────
    suspend fun procesarMensajeEntrante(raw: String) {
        // Any JSON error here is caught by manejarEventoSocket, which logs and skips the packet.
        val p = JSONObject(raw)
        val from = p.optString("from")
        val tipo = p.optString("type")
        // Packets from blocked contacts are dropped, except Gasuri answers.
        if (tipo != "gasuri_response" && contactoDe(from)?.estaBloqueado == true) return
        when (tipo) {
            "user_msg" -> recibirMensaje(p, from)
            "msg_status" -> messagesDao.updateStatus(p.getString("messageId"), p.getString("status"))
            "reaction" -> actualizarReaccionesMensaje(this, p.getString("messageId"), p.getString("reacciones"))
            "delete_for_all" -> marcarEliminado(p.getString("messageId"))
            "typing_start" -> _escribiendo.value = _escribiendo.value + chatDeEntrada(p, from)
            "typing_stop" -> _escribiendo.value = _escribiendo.value - chatDeEntrada(p, from)
            "profile_update" -> {
                // Blank fields become null before they reach the contact and chat-row updates.
                val pNombre = p.optString("nombre").ifBlank { null }
                val pFoto = p.optString("fotoPerfil").ifBlank { null }
                actualizarContactoEntrante(from, this, pFoto, pNombre, p.optString("estado").ifBlank { null })
                actualizarSesionesHumanas(from, this, pNombre, pFoto)
                // The birthday fields are touched only when the sender included mostrarCumple, and
                // only for a known contact.
                if (p.has("mostrarCumple")) contactoDe(from)?.let {
                    contactsDao.insertContact(it.copy(fechaNacimiento = p.optString("fechaNacimiento").ifBlank { null }, mostrarCumple = p.getBoolean("mostrarCumple")))
                }
            }
            "gasuri_response" -> {
                val sessionId = p.getString("sessionId")
                // A missing messageId gets a random one, and a missing timestamp uses the local
                // clock.
                val msg = ChatMessage(messageId = p.optString("messageId").ifBlank { UUID.randomUUID().toString() }, senderId = "gasuri",
                    senderRole = SenderRole.GASURI, content = p.getString("content"), timestamp = p.optLong("timestamp", System.currentTimeMillis()))
                // Gasuri answers are stored unread, with sender "gasuri" and role GASURI.
                messagesDao.insertMessage(aEntidad(sessionId, msg, false))
                actualizarSesionGasuri(sessionId, msg.content)
            }
            else -> procesarPaqueteDeGrupoOEstado(p, from, tipo)
        }
    }

    /**
     * Returns the key used for typing and location state. A group id is kept as is, and a direct
     * chat resolves to the local contact's stored number, so "525512345678" maps to "5512345678"
     * when that contact exists.
     */
    private suspend fun chatDeEntrada(p: JSONObject, from: String): String {
        val chatId = p.optString("chatId")
        return if (chatId.startsWith(PREFIJO_GRUPO)) chatId else (contactoDe(from)?.phoneNumber ?: from)
    }

    private suspend fun recibirMensaje(p: JSONObject, from: String) {
        // The chat is the groupId if present, otherwise the matched contact's stored number. An
        // unknown sender becomes a new contact under the number as received.
        val chatId = p.optString("groupId").ifBlank { null } ?: (contactoDe(from)?.phoneNumber ?: from.also { insertarContactoNuevo(this, it) })
        // An unknown or missing mediaType is stored as text rather than failing the packet.
        val tipo = try { MensajeTipo.valueOf(p.optString("mediaType", "TEXTO")) } catch (e: Exception) { MensajeTipo.TEXTO }
        val msg = ChatMessage(
            messageId = p.getString("messageId"), senderId = from, senderRole = SenderRole.FRIEND,
            content = p.optString("content"), timestamp = p.optLong("timestamp", System.currentTimeMillis()), tipo = tipo,
            mediaPath = p.optString("mediaPath").ifBlank { null }, duracionMs = p.optLong("duracionMs"),
            status = MessageStatus.DELIVERED, replyToId = p.optString("replyToId").ifBlank { null },
            replyToPreview = p.optString("replyToPreview").ifBlank { null }, replyToSender = p.optString("replyToSender").ifBlank { null }
        )
        // The message counts as read only if its chat is the one currently open.
        messagesDao.insertMessage(aEntidad(chatId, msg, chatObservadoId == chatId))
        if (chatId.startsWith(PREFIJO_GRUPO)) actualizarUltimoMensajeGrupo(this, chatId, vistaPrevia(tipo, msg.content), msg)
        // Only messages with a media URL trigger a download. guardarMedioRecibido further limits
        // this to file types.
        msg.mediaPath?.let { guardarMedioRecibido(chatId, msg, tipo, it) }
        // A DELIVERED receipt goes back to the sender, and the sender's msg_status handler writes
        // it to that message.
        sendPacket(JSONObject().apply {
            put("type", "msg_status"); put("to", from); put("from", miNumero)
            put("messageId", msg.messageId); put("chatId", chatId); put("status", MessageStatus.DELIVERED.name)
        })
    }

    /**
     * The id of the chat open on screen, or null. It is set by selectChat and cleared by
     * deseleccionarChat.
     */
    private var chatObservadoId: String? = null

    /** Deja de observar solo si [observacion] sigue siendo la activa: un chat abierto encima ya la reemplazó. */
    fun deseleccionarChat(observacion: Job) {
        // A Job that is no longer current is ignored. Comparison is by identity of the Job object.
        if (chatObservado != observacion) return
        chatObservado?.cancel()
        chatObservadoId = null
    }

    /** Descarga el archivo recibido y lo registra para el cálculo de almacenamiento. */
    private suspend fun guardarMedioRecibido(chatId: String, msg: ChatMessage, tipo: MensajeTipo, url: String) {
        // Location, contact and text types carry no file and are skipped.
        if (tipo !in setOf(MensajeTipo.IMAGEN, MensajeTipo.VIDEO, MensajeTipo.AUDIO, MensajeTipo.DOCUMENTO)) return
        try {
            // The file name is prefixed with the message id, so two files with the same name from
            // different messages do not overwrite each other.
            val destino = File(File(app.filesDir, "media").apply { mkdirs() }, "${msg.messageId}_${url.substringAfterLast('/')}")
            // The blocking execute is fine here because the caller runs on the IO dispatcher. A
            // non-success response returns before any file or row is written.
            client.newCall(Request.Builder().url(url).build()).execute().use { r ->
                if (!r.isSuccessful) return
                destino.outputStream().use { out -> r.body?.byteStream()?.copyTo(out) }
            }
            // The row is stored as already uploaded with its server URL, so
            // reintentarSubidasPendientes never tries to upload it.
            mediaDao.insertMedia(MediaItemEntity(msg.messageId, chatId, msg.senderId, destino.absolutePath, tipoDeMedio(tipo), msg.content, destino.length(), isUploaded = true, serverUrl = url))
            calcularAlmacenamiento()
        } catch (e: Exception) { Log.e("Gasuri", "Descarga fallida: ${e.message}") }
    }

    // ── Almacenamiento ──────────────────────────────────────────────────
    suspend fun calcularAlmacenamiento() {
        // The figure comes from the media table, not from a file system scan.
        _almacenamiento.value = mediaDao.getTotalStorageUsed()
    }

    fun limpiarMediaAntiguo(dias: Int = 30) {
        // The default removes media older than 30 days.
        viewModelScope.launch(Dispatchers.IO) { limpiarMediaAntiguoCoroutine(dias) }
    }

    // ── Sesiones de Gasuri ──────────────────────────────────────────────
    /** Cómo responde Gasuri (Ajustes → Personalidad de Gasuri); se guarda en las preferencias y va en cada gasuri_query. */
    var personalidadGasuri: String
        get() = app.getSharedPreferences("gasuri_prefs", Context.MODE_PRIVATE).getString("personalidad_gasuri", null) ?: "AMABLE"
        set(value) { app.getSharedPreferences("gasuri_prefs", Context.MODE_PRIVATE).edit().putString("personalidad_gasuri", value).apply() }

    /** Crea una sesión (como mucho [MAX_SESIONES_GASURI]); devuelve su id o null si se alcanzó el límite. */
    fun requestNewGasuriSession(): String? {
        // The count comes from the current flow snapshot. Sessions still being inserted are not
        // counted yet.
        if (gasuriSessions.value.size >= MAX_SESIONES_GASURI) {
            // The UI collector turns this event string into the limit snackbar.
            _uiEvents.tryEmit("LÍMITE_ALCANZADO")
            return null
        }
        val id = PREFIJO_GASURI + UUID.randomUUID().toString()
        // The name uses the count plus one, so with two sessions the new one is "Sesión 3".
        val nombre = "Sesión ${gasuriSessions.value.size + 1}"
        // The insert is asynchronous, so the returned id can be opened before its row exists.
        viewModelScope.launch(Dispatchers.IO) { gasuriSessionsDao.insertSession(GasuriSessionEntity(id, nombre)) }
        return id
    }

    fun renombrarGasuriSession(sessionId: String, nuevoNombre: String) {
        viewModelScope.launch(Dispatchers.IO) { gasuriSessionsDao.renameSession(sessionId, nuevoNombre) }
    }

    /**
     * The session row, its stored messages and its in-memory messages are all removed.
     */
    fun eliminarGasuriSession(sessionId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            gasuriSessionsDao.deleteSession(sessionId)
            messagesDao.deleteMessagesForChat(sessionId)
            _allMessagesRam.value = _allMessagesRam.value - sessionId
        }
    }

    private suspend fun actualizarSesionGasuri(sessionId: String, ultimo: String) {
        // Only sessions already present in the gasuriSessions snapshot are updated. An unknown id
        // is ignored.
        val sesion = gasuriSessions.value.firstOrNull { it.id == sessionId } ?: return
        // The row is re-inserted with the same id and name, a preview cut to 80 characters, and
        // the current time as last activity.
        gasuriSessionsDao.insertSession(GasuriSessionEntity(sessionId, sesion.nombre, ultimo.take(80), ultimaActividad = System.currentTimeMillis()))
    }

    // ── Grupos ──────────────────────────────────────────────────────────
    fun miembrosDe(groupId: String): Flow<List<GroupMemberEntity>> = groupsDao.getMembers(groupId)

    private suspend fun guardarSistema(groupId: String, texto: String): ChatMessage {
        // System messages use the sistema sender and the FRIEND role, and are stored as read by
        // the next line.
        val sysMsg = ChatMessage(senderId = REMITENTE_SISTEMA, senderRole = SenderRole.FRIEND, content = texto)
        messagesDao.insertMessage(aEntidad(groupId, sysMsg, true))
        return sysMsg
    }

    /**
     * Adds the fields common to every group packet before the packet-specific ones.
     */
    private fun paqueteGrupo(tipo: String, destino: String, groupId: String, extra: JSONObject.() -> Unit) = JSONObject().apply {
        put("type", tipo); put("to", destino); put("from", miNumero); put("groupId", groupId); extra()
    }

    /**
     * The member list is read from Room, so callers must insert members first to include them.
     */
    private suspend fun paqueteCrearGrupo(destino: String, grupo: GroupEntity): JSONObject {
        // Each member is sent with phone, name and admin flag.
        val miembros = JSONArray(groupsDao.getMembersList(grupo.groupId).map { JSONObject().put("phone", it.memberId).put("name", it.memberName).put("isAdmin", it.isAdmin) })
        return paqueteGrupo("group_create", destino, grupo.groupId) {
            put("nombre", grupo.nombre); put("descripcion", grupo.descripcion); grupo.fotoPerfil?.let { put("fotoPerfil", it) }
            put("adminId", grupo.adminId); put("members", miembros)
        }
    }

    /**
     * The photo is uploaded before anything is stored. A blank path, or a failed upload, leaves
     * the group without a photo.
     */
    fun crearGrupo(groupId: String, nombre: String, miembros: List<ContactEntity>, fotoLocalPath: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val foto = if (fotoLocalPath.isNotBlank()) uploadGroupPhoto(fotoLocalPath) else null
            val grupo = GroupEntity(groupId = groupId, nombre = nombre, fotoPerfil = foto, adminId = miNumero)
            groupsDao.insertGroup(grupo)
            // The creator is stored as admin under their profile name. The other members are
            // stored without admin rights.
            groupsDao.insertMember(GroupMemberEntity(groupId = groupId, memberId = miNumero, memberName = miPerfil.value?.nombre ?: miNumero, isAdmin = true))
            for (c in miembros) groupsDao.insertMember(GroupMemberEntity(groupId = groupId, memberId = c.phoneNumber, memberName = c.nombre))
            crearGrupoSysMsg(groupId, guardarSistema(groupId, "Creaste el grupo \"$nombre\""))
            // group_create is sent only after all members are stored, so each packet lists the
            // full membership.
            for (c in miembros) sendPacket(paqueteCrearGrupo(c.phoneNumber, grupo))
        }
    }

    fun agregarMiembroAGrupo(groupId: String, contacto: ContactEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // An existing member, matched on the last ten digits, makes this a no-op.
            if (groupsDao.getMembersList(groupId).any { mismoNumeroTelefono(it.memberId, contacto.phoneNumber) }) return@launch
            val grupo = groupsDao.getGroup(groupId) ?: return@launch
            // Recipients are captured before inserting, so existing members get group_member_added
            // while the new member gets the full group_create instead.
            val anteriores = destinatarios(groupId)
            groupsDao.insertMember(GroupMemberEntity(groupId = groupId, memberId = contacto.phoneNumber, memberName = contacto.nombre))
            agregarMiembroAGrupoUpdate(groupId, guardarSistema(groupId, "${contacto.nombre} agregado"))
            for (destino in anteriores) sendPacket(paqueteGrupo("group_member_added", destino, groupId) { put("memberId", contacto.phoneNumber); put("memberName", contacto.nombre) })
            sendPacket(paqueteCrearGrupo(contacto.phoneNumber, grupo))
        }
    }

    fun eliminarMiembroDeGrupo(groupId: String, memberId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Matching is by exact memberId. An unknown id makes this a no-op.
            val miembro = groupsDao.getMembersList(groupId).firstOrNull { it.memberId == memberId } ?: return@launch
            // The list is captured before deletion, so the removed member also receives the notice
            // and can clear the group on their side.
            val avisar = destinatarios(groupId)
            groupsDao.deleteMember(groupId, memberId)
            miembroEliminadoSysMsg(groupId, guardarSistema(groupId, "${miembro.memberName} eliminado"))
            for (destino in avisar) sendPacket(paqueteGrupo("group_member_removed", destino, groupId) { put("memberId", memberId); put("memberName", miembro.memberName) })
        }
    }

    fun promoverAdminEnGrupo(groupId: String, memberId: String, memberName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            groupsDao.setAdmin(groupId, memberId, true)
            val sysMsg = guardarSistema(groupId, "$memberName es administrador")
            // The system-message callback runs on the main thread.
            withContext(Dispatchers.Main) { promoverAdminSysMsg(groupId, sysMsg) }
            for (destino in destinatarios(groupId)) sendPacket(paqueteGrupo("group_admin", destino, groupId) { put("memberId", memberId); put("memberName", memberName) })
        }
    }

    /** Cambia nombre, descripción y (si se da una ruta) la foto del grupo, y avisa a los miembros. */
    fun actualizarInfoGrupo(groupId: String, nombre: String, descripcion: String, fotoLocalPath: String? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            groupsDao.updateGroupInfo(groupId, nombre, descripcion)
            // The photo changes only when a non-blank path uploads successfully. A failed upload
            // keeps the old photo.
            if (!fotoLocalPath.isNullOrBlank()) uploadGroupPhoto(fotoLocalPath)?.let { groupsDao.updateFotoGrupo(groupId, it) }
            // The group is re-read so the packet carries the stored values after both updates.
            val grupo = groupsDao.getGroup(groupId) ?: return@launch
            for (destino in destinatarios(groupId)) sendPacket(paqueteGrupo("group_info", destino, groupId) {
                put("nombre", grupo.nombre); put("descripcion", grupo.descripcion); grupo.fotoPerfil?.let { put("fotoPerfil", it) }
            })
        }
    }

    /**
     * Handles group, status, location and call packets. The new_state branch stores the status
     * with the author's name falling back to the sender, and state_like moves the like count by
     * one, never below zero, while keeping this device's own like flag. Unknown types are ignored.
     */
    private suspend fun procesarPaqueteDeGrupoOEstado(p: JSONObject, from: String, tipo: String) {
        val gId = p.optString("groupId")
        val nombreDe = p.optString("memberName")
        when (tipo) {
            "group_create" -> {
                groupsDao.insertGroup(GroupEntity(groupId = gId, nombre = p.getString("nombre"), descripcion = p.optString("descripcion"),
                    fotoPerfil = p.optString("fotoPerfil").ifBlank { null }, adminId = p.optString("adminId", from)))
                // Members already stored locally, by exact id, are not inserted again, so a
                // repeated group_create does not duplicate rows.
                val miembros = p.getJSONArray("members")
                val yaEstaban = groupsDao.getMembersList(gId).map { it.memberId }
                for (i in 0 until miembros.length()) {
                    val m = miembros.getJSONObject(i)
                    if (m.getString("phone") !in yaEstaban) groupsDao.insertMember(GroupMemberEntity(groupId = gId, memberId = m.getString("phone"), memberName = m.optString("name"), isAdmin = m.optBoolean("isAdmin")))
                }
                val sysMsg = guardarSistema(gId, "${contactoDe(from)?.nombre ?: from} te agregó al grupo")
                // The system-message callback runs on the main thread, like the other group
                // handlers.
                withContext(Dispatchers.Main) { miembroAgregadoSysMsg(gId, sysMsg) }
            }
            "group_member_added" -> {
                groupsDao.insertMember(GroupMemberEntity(groupId = gId, memberId = p.getString("memberId"), memberName = nombreDe))
                val sysMsg = guardarSistema(gId, "$nombreDe agregado")
                withContext(Dispatchers.Main) { miembroAgregadoSysMsg(gId, sysMsg) }
            }
            "group_member_removed" -> {
                val memberId = p.getString("memberId")
                val yo = mismoNumeroTelefono(memberId, miNumero)
                // If this device's own number was removed, every local member row of the group is
                // deleted. Otherwise only that member's row is deleted.
                if (yo) groupsDao.getMembersList(gId).forEach { groupsDao.deleteMember(gId, it.memberId) } else groupsDao.deleteMember(gId, memberId)
                val sysMsg = guardarSistema(gId, if (yo) "Te eliminaron del grupo" else "$nombreDe eliminado")
                withContext(Dispatchers.Main) { miembroEliminadoSysMsg(gId, sysMsg) }
            }
            "group_admin" -> {
                groupsDao.setAdmin(gId, p.getString("memberId"), true)
                val sysMsg = guardarSistema(gId, "$nombreDe es administrador")
                withContext(Dispatchers.Main) { adminNombradoSysMsg(gId, sysMsg) }
            }
            "group_info" -> {
                groupsDao.updateGroupInfo(gId, p.getString("nombre"), p.optString("descripcion"))
                // A missing fotoPerfil becomes null, so a group_info without a photo clears the
                // stored one.
                groupsDao.updateFotoGrupo(gId, p.optString("fotoPerfil").ifBlank { null })
            }
            "new_state" -> statesDao.insertState(StateEntity(p.getString("stateId"), from, p.optString("authorName", from),
                p.optString("content"), p.optString("mediaType", EstadoType.TEXT.name), p.optString("mediaPath").ifBlank { null }))
            "state_like" -> statesDao.getStateById(p.getString("stateId"))?.let { e ->
                statesDao.updateLike(e.stateId, maxOf(0, e.likes + if (p.optBoolean("liked")) 1 else -1), e.isLikedByMe)
            }
            "location_live_update" -> _liveLocations.value = _liveLocations.value + (p.getString("shareId") to
                LiveLocation(p.getDouble("lat"), p.getDouble("lon"), from, chatDeEntrada(p, from)))
            "location_live_stop" -> terminarUbicacionEnVivo(chatDeEntrada(p, from), p.getString("shareId"))
            "call_invite", "call_offer", "call_answer", "call_ice", "call_reject", "call_end" -> procesarPaqueteLlamada(p, from, tipo)
            else -> if (tipo.startsWith("group_call") || tipo.startsWith("group_webrtc")) procesarPaqueteLlamadaGrupal(p, from, tipo)
        }
    }

    // ── Estados ─────────────────────────────────────────────────────────
    fun uploadEstado(description: String, tipo: EstadoType, localPath: String?, privacidad: String, contactosExcluidos: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            val perfil = miPerfil.value
            // Delegates to the named-argument overload on IO, using the profile name or, failing
            // that, the number.
            uploadEstado(
                mediaPath = localPath, type = tipo, stateId = UUID.randomUUID().toString(), myName = perfil?.nombre ?: miNumero,
                content = description, contactosExcluidos = contactosExcluidos, privacidad = privacidad,
                contactosPermitidos = perfil?.contactosPermitidosEstado.orEmpty().split(",").filter { it.isNotBlank() }
            )
        }
    }

    fun eliminarEstado(stateId: String) {
        // Only the local row is deleted, and no packet is sent.
        viewModelScope.launch(Dispatchers.IO) { statesDao.deleteState(stateId) }
    }

    fun toggleLikeEstado(stateId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val e = statesDao.getStateById(stateId) ?: return@launch
            val liked = !e.isLikedByMe
            // The like count changes by one in the new direction and never goes below zero.
            statesDao.updateLike(stateId, maxOf(0, e.likes + if (liked) 1 else -1), liked)
            // Only a like on someone else's status is sent, and it goes to the author alone.
            if (!e.isMyStatus) sendPacket(JSONObject().apply {
                put("type", "state_like"); put("to", e.authorId); put("from", miNumero); put("stateId", stateId); put("liked", liked)
            })
        }
    }

    fun marcarEstadoVisto(stateId: String) {
        viewModelScope.launch(Dispatchers.IO) { statesDao.markAsSeen(stateId) }
    }

    fun marcarEstadoComoVisto(stateId: String, soyYoEsteEstado: Boolean) {
        // A status of this device's own user is never marked seen.
        if (!soyYoEsteEstado) marcarEstadoVisto(stateId)
    }

    /** Al abrir un estado de otro, queda visto. */
    fun reproducirEstado(estado: StateEntity) {
        if (!estado.isMyStatus) marcarEstadoVisto(estado.stateId)
    }

    /** Muestra quién publicó el estado. */
    fun revelarIdentidadEnEstado(estado: StateEntity) {
        // The text goes to uiEvents, where the UI shows it as a message.
        _uiEvents.tryEmit(if (estado.isMyStatus) "Publicado por ti" else "Publicado por ${estado.authorName} (${estado.authorId})")
    }

    // ── Ubicación ───────────────────────────────────────────────────────
    /**
     * Comparte la ubicación de [msg] (contenido "lat,lon") en [chatId]: una vez (duracionHoras = null) o
     * en vivo durante esas horas, con GasuriLocationService enviando cada posición.
     */
    fun compartirUbicacion(duracionHoras: Int?, msg: ChatMessage, chatId: String) {
        // A one-time share is an ordinary UBICACION message with the "lat,lon" content.
        if (duracionHoras == null) {
            enviarMensajeMedia(chatId, MensajeTipo.UBICACION, msg.content)
            return
        }
        val shareId = UUID.randomUUID().toString()
        // For example, 2 hours from a clock reading of 1,000,000 gives 1,000,000 + 7,200,000 =
        // 8,200,000.
        val expiresAt = System.currentTimeMillis() + duracionHoras * 3600_000L
        // The content "shareId|expiresAt|lat,lon" is the format that terminarUbicacionEnVivo later
        // parses and rewrites.
        val msgVivo = ChatMessage(senderId = miNumero, senderRole = SenderRole.USER, content = "$shareId|$expiresAt|${msg.content}", tipo = MensajeTipo.UBICACION_VIVO)
        viewModelScope.launch(Dispatchers.IO) {
            // The message is stored and sent first, then registered on the main thread, while
            // startService below runs right away without waiting for them.
            messagesDao.insertMessage(aEntidad(chatId, msgVivo, true))
            enviarPaqueteMensaje(chatId, msgVivo, null)
            withContext(Dispatchers.Main) { registrarUbicacionEnVivo(chatId, msgVivo, shareId, expiresAt) }
        }
        // El servicio comparte con el chat; LocationLiveCollector reparte cada posición a sus destinatarios.
        app.startService(Intent(app, GasuriLocationService::class.java).apply {
            // The chat id is passed as both the target and the chat, as the comment above
            // explains.
            action = GasuriLocationService.ACTION_START
            putExtra(GasuriLocationService.EXTRA_SHARE_ID, shareId); putExtra(GasuriLocationService.EXTRA_TO, chatId)
            putExtra(GasuriLocationService.EXTRA_CHAT_ID, chatId); putExtra(GasuriLocationService.EXTRA_EXPIRES_AT, expiresAt)
        })
    }

    fun detenerUbicacionEnVivo(shareId: String, chatId: String) {
        // The stop intent carries no shareId.
        app.startService(Intent(app, GasuriLocationService::class.java).apply { action = GasuriLocationService.ACTION_STOP })
        _activeShares.value = _activeShares.value - shareId
        viewModelScope.launch(Dispatchers.IO) { terminarUbicacionEnVivo(chatId, shareId) }
        // Every chat recipient is told to stop, and they expire their copy of the message through
        // the same path.
        enviarATodos(chatId, "location_live_stop") { put("shareId", shareId) }
    }

    /** Una ubicación en vivo detenida queda como una vencida: su mensaje ("shareId|expiresAt|lat,lon") expira ahora. */
    private suspend fun terminarUbicacionEnVivo(chatId: String, shareId: String) {
        // Only the first snapshot of the chat is read. If no message content starts with
        // "shareId|", nothing changes.
        val m = messagesDao.getMessagesForChat(chatId).first().firstOrNull { it.content.startsWith("$shareId|") } ?: return
        // The destructuring needs the three fields written by compartirUbicacion.
        val (id, expira, posicion) = m.content.split('|')
        // The expiry becomes the earlier of the stored time and now, so a share that already ended
        // keeps its original end. For example, stopping at 5,000 a share due at 8,200,000 stores
        // 5,000.
        messagesDao.insertMessage(m.copy(content = "$id|${minOf(expira.toLong(), System.currentTimeMillis())}|$posicion"))
    }

    // ── Llamadas 1:1 ────────────────────────────────────────────────────
    private val _incomingCall = MutableStateFlow<IncomingCall?>(null)
    /**
     * Holds a ringing invitation that has not been answered, including group invites, whose
     * fromNumber starts with "GROUP:".
     */
    val incomingCall: StateFlow<IncomingCall?> = _incomingCall.asStateFlow()
    /**
     * This stays non-null after a call ends, with isEnded = true. New calls replace it.
     */
    internal val _activeCall = MutableStateFlow<ActiveCallData?>(null)
    val activeCall: StateFlow<ActiveCallData?> = _activeCall.asStateFlow()
    private val _callEglContext = MutableStateFlow<EglBase.Context?>(null)
    val callEglContext: StateFlow<EglBase.Context?> = _callEglContext.asStateFlow()
    /**
     * The 30-second call timer. It is cancelled by endCallInternal and restarted by each call
     * start.
     */
    internal var iceTimeoutJob: Job? = null
    /**
     * Non-null while a 1:1 call is set up or running. Call starts check it so that only one call
     * runs at a time.
     */
    private var webRtc: WebRTCManager? = null
    /**
     * The remote SDP offer kept until the callee has a manager that can answer it.
     */
    private var ofertaRemota: String? = null
    /**
     * Remote ICE candidates as (candidate, sdpMid, index). They are held until
     * aplicarIcePendientes can apply them.
     */
    private val iceRemotosPendientes = ConcurrentLinkedQueue<Triple<String, String, Int>>()

    /**
     * These setters forward to the current manager, if any. crearWebRtc applies the mic flag and
     * the stored sinks when a manager is created, so the UI may set them before or after the call
     * starts.
     */
    var micEnabled: Boolean = true
        set(value) { field = value; webRtc?.setMicEnabled(value) }
    var speakerEnabled: Boolean = false
        set(value) { field = value; webRtc?.setSpeakerEnabled(value) }
    var localVideoSink: VideoSink? = null
        set(value) { field = value; value?.let { webRtc?.setLocalVideoSink(it) } }
    var remoteVideoSink: VideoSink? = null
        set(value) { field = value; value?.let { webRtc?.setRemoteVideoSink(it) } }

    /**
     * Every 1:1 call packet carries type, to, from and callId, plus extra fields.
     */
    private fun paqueteLlamada(tipo: String, destino: String, callId: String, extra: JSONObject.() -> Unit = {}) = JSONObject().apply {
        put("type", tipo); put("to", destino); put("from", miNumero); put("callId", callId); extra()
    }

    private fun crearWebRtc(numero: String, callId: String, isVideo: Boolean): WebRTCManager {
        // The callbacks turn local SDP and ICE into call_offer, call_answer and call_ice packets
        // for the other side.
        val manager = WebRTCManager(app,
            onLocalSdp = { tipo, sdp -> sendPacket(paqueteLlamada(if (tipo == "offer") "call_offer" else "call_answer", numero, callId) { put("sdp", sdp) }) },
            onIceCandidate = { candidate, sdpMid, idx -> sendPacket(paqueteLlamada("call_ice", numero, callId) { put("candidate", candidate); put("sdpMid", sdpMid); put("sdpMLineIndex", idx) }) },
            onConnected = { viewModelScope.launch {
                // On connection the timeout is cleared, ringback stops, and the call start time
                // used for the duration is recorded.
                clearIceTimeoutState()
                webRtc?.stopRingbackTone()
                _activeCall.value = _activeCall.value?.copy(isConnected = true, startTime = System.currentTimeMillis())
            } },
            onDisconnected = { viewModelScope.launch { endCallOnDisconnect() } }
        )
        // The manager is stored before initialize runs, so webRtc is set as soon as the manager
        // exists.
        webRtc = manager
        _callEglContext.value = manager.eglBaseContext
        manager.initialize(isVideo)
        manager.setMicEnabled(micEnabled)
        localVideoSink?.let { manager.setLocalVideoSink(it) }
        remoteVideoSink?.let { manager.setRemoteVideoSink(it) }
        return manager
    }

    /** Sin respuesta o sin conexión en 30 s, la llamada termina con CALL_TIMEOUT. */
    private fun iniciarTemporizadorLlamada() {
        iceTimeoutJob?.cancel()
        iceTimeoutJob = viewModelScope.launch { kotlinx.coroutines.delay(30_000); endCallOnTimeout() }
    }

    fun iniciarLlamada(numero: String, esVideo: Boolean) {
        // A call that is already running or being set up blocks new outgoing calls.
        if (webRtc != null) return
        val callId = UUID.randomUUID().toString()
        val nombre = contactos.value.firstOrNull { mismoNumeroTelefono(it.phoneNumber, numero) }?.nombre ?: numero
        _activeCall.value = ActiveCallData(callId, numero, nombre, esVideo, isCaller = true)
        // The invite goes out before WebRTC setup, so the other side can start ringing while the
        // offer is prepared.
        sendPacket(paqueteLlamada("call_invite", numero, callId) { put("isVideo", esVideo); put("callerName", miPerfil.value?.nombre ?: miNumero) })
        val manager = crearWebRtc(numero, callId, esVideo)
        // The offer is created only if the manager just made is still the active one.
        if (webRtc !== manager) return
        manager.startRingbackTone()
        manager.createOffer()
        iniciarTemporizadorLlamada()
    }

    /**
     * A missing invitation means it was already answered, rejected or cancelled.
     */
    fun atenderLlamada() {
        val llamada = _incomingCall.value ?: return
        _incomingCall.value = null
        _activeCall.value = ActiveCallData(llamada.callId, llamada.fromNumber, llamada.contactName, llamada.isVideo, isCaller = false)
        // The accept is sent before the answer is created. An offer that arrived while ringing is
        // already in ofertaRemota.
        sendPacket(paqueteLlamada("call_accept", llamada.fromNumber, llamada.callId))
        val manager = crearWebRtc(llamada.fromNumber, llamada.callId, llamada.isVideo)
        if (webRtc !== manager) return
        // With no offer yet, the answer is created later by the call_offer branch of
        // procesarPaqueteLlamada.
        ofertaRemota?.let { manager.createAnswer(it) }
        aplicarIcePendientes()
        iniciarTemporizadorLlamada()
    }

    private fun aplicarIcePendientes() {
        val manager = webRtc ?: return
        // A callee without the remote offer keeps the candidates buffered. A caller applies them
        // at once.
        if (ofertaRemota == null && _activeCall.value?.isCaller == false) return
        // The queue is drained in arrival order.
        while (true) { val (sdp, mid, idx) = iceRemotosPendientes.poll() ?: break; manager.addRemoteIce(sdp, mid, idx) }
    }

    fun rechazarLlamada() {
        val llamada = _incomingCall.value ?: return
        _incomingCall.value = null
        // Group invites carry a "GROUP:" pseudo-number and are dismissed silently, with no packet
        // and no history entry.
        if (llamada.fromNumber.startsWith("GROUP:")) return
        sendPacket(paqueteLlamada("call_reject", llamada.fromNumber, llamada.callId))
        // A rejected call is logged as missed.
        registrarLlamada(llamada.callId, llamada.fromNumber, llamada.contactName, "missed", 0, llamada.isVideo)
        ofertaRemota = null
        iceRemotosPendientes.clear()
    }

    fun colgarLlamada() = endCallInternal(true)

    fun flipCamera() { webRtc?.flipCamera() }

    /** Termina la llamada activa: libera WebRTC, avisa al otro lado si se pide y la anota en el historial. */
    fun endCallInternal(notificarPeer: Boolean) {
        val llamada = _activeCall.value ?: return
        // A call already marked ended returns here, so the second of two hang-up paths does
        // nothing.
        if (llamada.isEnded) return
        iceTimeoutJob?.cancel()
        iceTimeoutJob = null
        webRtc?.stopRingbackTone()
        webRtc?.release()
        webRtc = null
        // Mic and speaker go back to their defaults for the next call.
        micEnabled = true
        speakerEnabled = false
        ofertaRemota = null
        iceRemotosPendientes.clear()
        // The peer is notified only on a local hang-up. A remote call_end passes false.
        if (notificarPeer) sendPacket(paqueteLlamada("call_end", llamada.contactNumber, llamada.callId))
        // Seconds are counted only after connection. For example, a call connected at 10,000 ms
        // and ended at 75,500 ms lasts 65 s. A call that never connected is logged with 0 s.
        val duracion = if (llamada.isConnected) (System.currentTimeMillis() - llamada.startTime) / 1000 else 0L
        registrarLlamada(llamada.callId, llamada.contactNumber, llamada.contactName, if (llamada.isCaller) "outgoing" else "incoming", duracion, llamada.isVideo)
        _callEglContext.value = null
        // The call is marked ended rather than cleared, so observers see the end, and later calls
        // to this method return early.
        _activeCall.value = llamada.copy(isEnded = true)
    }

    private fun registrarLlamada(callId: String, numero: String, nombre: String, tipo: String, duracion: Long, isVideo: Boolean) {
        viewModelScope.launch(Dispatchers.IO) { callsDao.insertCall(CallEntity(callId, numero, nombre, tipo, duracion, isVideo = isVideo)) }
    }

    /** Se procesan en el hilo principal, como atenderLlamada, para que una oferta no se pierda entre los dos. */
    private suspend fun procesarPaqueteLlamada(p: JSONObject, from: String, tipo: String) = withContext(Dispatchers.Main) {
        // An empty callId matches no active call.
        val callId = p.optString("callId")
        // Packets count as belonging to the active call only if the callId matches and the call
        // has not ended.
        val actual = _activeCall.value?.takeIf { it.callId == callId && !it.isEnded }
        when (tipo) {
            "call_invite" -> {
                // If a call is in progress or another one is ringing, the new invite is rejected
                // at once.
                if (webRtc != null || _incomingCall.value != null) { sendPacket(paqueteLlamada("call_reject", from, callId)); return@withContext }
                val numero = contactoDe(from)?.phoneNumber ?: from
                val nombre = contactoDe(from)?.nombre ?: p.optString("callerName", from)
                // The offer and ICE left from any earlier call are cleared before the new ring.
                ofertaRemota = null
                iceRemotosPendientes.clear()
                _incomingCall.value = IncomingCall(numero, callId, nombre, p.optBoolean("isVideo"))
                _uiEvents.emit("CALL_INCOMING:$nombre")
            }
            "call_offer" -> if (_incomingCall.value?.callId == callId || actual != null) {
                ofertaRemota = p.getString("sdp")
                // If the call is already accepted, the answer is created now. Otherwise
                // atenderLlamada will use the stored offer.
                if (actual != null) { webRtc?.createAnswer(ofertaRemota!!); aplicarIcePendientes() }
            }
            "call_answer" -> if (actual != null) { webRtc?.handleAnswer(p.getString("sdp")); webRtc?.stopRingbackTone() }
            "call_ice" -> {
                // Candidates are buffered first, and aplicarIcePendientes decides whether they can
                // be applied yet.
                iceRemotosPendientes.add(Triple(p.getString("candidate"), p.optString("sdpMid"), p.optInt("sdpMLineIndex")))
                aplicarIcePendientes()
            }
            "call_reject", "call_end" -> {
                val sonando = _incomingCall.value
                // A call that stops ringing before it is answered is logged as missed. An active
                // call ends without sending call_end back.
                if (sonando?.callId == callId) {
                    _incomingCall.value = null
                    registrarLlamada(callId, sonando.fromNumber, sonando.contactName, "missed", 0, sonando.isVideo)
                } else if (actual != null) endCallInternal(false)
            }
        }
    }

    // ── Llamadas de grupo ───────────────────────────────────────────────
    internal val _groupCallState = MutableStateFlow<GroupCallState?>(null)
    val groupCallState: StateFlow<GroupCallState?> = _groupCallState.asStateFlow()
    internal val _groupCallEglContext = MutableStateFlow<EglBase.Context?>(null)
    val groupCallEglContext: StateFlow<EglBase.Context?> = _groupCallEglContext.asStateFlow()
    /**
     * Non-null while a group call runs. Starting and joining both check it, so only one group call
     * runs at a time.
     */
    private var gcm: GroupCallManager? = null
    /**
     * Video sinks by participant id, kept so that a sink the UI registers before that
     * participant's track arrives is attached once the track appears.
     */
    private val sinksRemotos = ConcurrentHashMap<String, VideoSink>()

    private fun crearGcm(callId: String, groupId: String, isVideo: Boolean): GroupCallManager {
        val manager = GroupCallManager(app, isVideo,
            onSendSignal = { to, tipo, sdp, sdpMid, idx -> sendPacket(JSONObject().apply {
                put("type", tipo); put("to", to); put("from", miNumero); put("callId", callId); put("groupId", groupId)
                put("sdp", sdp); sdpMid?.let { put("sdpMid", it) }; idx?.let { put("sdpMLineIndex", it) }
            }) },
            onRemoteVideoTrack = { pid, track -> viewModelScope.launch {
                markParticipantHasVideo(pid, track)
                // Once a participant's video track arrives, the sink stored for them, if any, is
                // attached.
                sinksRemotos[pid]?.let { gcm?.setRemoteVideoSink(pid, it) }
            } },
            onParticipantConnected = { pid -> viewModelScope.launch {
                markParticipantHasAudio(pid)
                // The participant is marked connected only inside the current call state. If there
                // is no state, nothing changes.
                _groupCallState.value = _groupCallState.value?.let { st -> st.copy(participants = st.participants.map { if (it.participantId == pid) it.copy(isConnected = true) else it }) }
            } },
            onParticipantDisconnected = { pid -> viewModelScope.launch { removeDisconnectedParticipant(pid) } }
        )
        gcm = manager
        manager.initialize()
        return manager
    }

    /** Empieza una llamada del grupo e invita a los participantes elegidos. */
    fun iniciarLlamadaGrupal(groupId: String, nombreGrupo: String, participantes: List<String>, isVideo: Boolean) {
        if (gcm != null) return
        val callId = UUID.randomUUID().toString()
        val manager = crearGcm(callId, groupId, isVideo)
        // The call state is published from a coroutine, while the invites below are sent right
        // away.
        viewModelScope.launch { publicarLlamadaGrupalIniciada(manager, callId, groupId, nombreGrupo, isVideo) }
        // This device's own number is filtered out so it does not invite itself.
        for (destino in participantes.filterNot { mismoNumeroTelefono(it, miNumero) }) sendPacket(JSONObject().apply {
            put("type", "group_call_invite"); put("to", destino); put("from", miNumero); put("callId", callId); put("groupId", groupId)
            put("groupName", nombreGrupo); put("isVideo", isVideo); put("callerName", miPerfil.value?.nombre ?: miNumero)
        })
    }

    fun unirseALlamadaGrupal(callId: String, groupId: String, groupName: String, isVideo: Boolean) {
        // The ringing invite is cleared first, even when a group call already exists and the join
        // is skipped.
        _incomingCall.value = null
        if (gcm != null) return
        val manager = crearGcm(callId, groupId, isVideo)
        publicarLlamadaGrupalUnida(manager, callId, groupId, groupName, isVideo)
        // The join goes to every member of the group, not only those invited.
        enviarATodos(groupId, "group_call_join") { put("callId", callId); put("groupId", groupId) }
    }

    fun salirDeLlamadaGrupal() {
        val estado = _groupCallState.value ?: return
        // Leaving is announced before the manager is released, and the state is cleared on the
        // main thread afterwards.
        enviarATodos(estado.groupId, "group_call_leave") { put("callId", estado.callId); put("groupId", estado.groupId) }
        gcm?.release()
        gcm = null
        sinksRemotos.clear()
        viewModelScope.launch(Dispatchers.Main) { limpiarEstadoLlamadaGrupal() }
    }

    fun setGroupMicEnabled(enabled: Boolean) {
        gcm?.setMicEnabled(enabled)
        val estado = _groupCallState.value ?: return
        // Only muting is broadcast. Turning the mic back on sends no packet.
        if (!enabled) enviarATodos(estado.groupId, "group_call_mute") { put("callId", estado.callId); put("groupId", estado.groupId) }
    }

    fun setGroupSpeakerEnabled(enabled: Boolean) { gcm?.setSpeakerEnabled(enabled) }
    fun setGroupCameraEnabled(enabled: Boolean) { gcm?.setCameraEnabled(enabled) }
    fun flipGroupCamera() { gcm?.flipCamera() }
    fun setGroupLocalVideoSink(sink: VideoSink) { gcm?.setLocalVideoSink(sink) }

    fun setGroupRemoteVideoSink(participantId: String, sink: VideoSink) {
        sinksRemotos[participantId] = sink
        gcm?.setRemoteVideoSink(participantId, sink)
    }

    /**
     * Returns the stored sink for that participant. The context argument is not used.
     */
    fun getRemoteTrackSinkForPeer(participantId: String, eglContext: EglBase.Context): VideoSink? = sinksRemotos[participantId]

    fun onAttachRemoteVideo(participantId: String, sink: VideoSink) = setGroupRemoteVideoSink(participantId, sink)

    private suspend fun procesarPaqueteLlamadaGrupal(p: JSONObject, from: String, tipo: String) {
        val nombre = contactoDe(from)?.nombre ?: from
        withContext(Dispatchers.Main) {
            // Packets act on the manager only when their callId matches the current group call.
            val manager = gcm?.takeIf { _groupCallState.value?.callId == p.optString("callId") }
            when (tipo) {
                "group_call_invite" -> if (gcm == null && _incomingCall.value == null && webRtc == null) {
                    _incomingCall.value = IncomingCall("GROUP:" + p.getString("groupId"), p.getString("callId"),
                        "${p.optString("groupName")} (${p.optString("callerName", nombre)})", p.optBoolean("isVideo"))
                    _uiEvents.emit("CALL_INCOMING:${p.optString("groupName")}")
                }
                "group_call_join" -> if (manager != null) agregarParticipanteLlamada(manager, from, this@GasuriViewModel, nombre)
                "group_webrtc_offer" -> if (manager != null) {
                    // An offer from someone not yet listed adds them as a participant before it is
                    // handled.
                    if (_groupCallState.value?.participants?.none { it.participantId == from } == true)
                        _groupCallState.value = _groupCallState.value?.let { it.copy(participants = it.participants + GroupCallParticipant(from, nombre)) }
                    manager.handleOffer(from, p.getString("sdp"))
                }
                "group_webrtc_answer" -> manager?.handleAnswer(from, p.getString("sdp"))
                "group_webrtc_ice" -> manager?.handleIce(from, p.getString("sdp"), p.optString("sdpMid"), p.optInt("sdpMLineIndex"))
                "group_call_leave" -> if (manager != null) { manager.removeParticipant(from); removeParticipant(from) }
                "group_call_mute" -> if (manager != null) markParticipantMuted(from)
            }
        }
    }

    // ── Número y segundo perfil ─────────────────────────────────────────
    fun cambiarNumeroTelefono(nuevoNumero: String) {
        val anterior = miNumero
        // The new number is saved under the active slot's key in the session manager.
        if (slot == 0) sessionManager.savePhoneNumber(nuevoNumero) else sessionManager.savePhoneNumber2(nuevoNumero)
        // miNumero changes right away, so packets sent from here on use the new number.
        miNumero = nuevoNumero
        viewModelScope.launch(Dispatchers.IO) {
            val perfil = myProfileDao.getMyProfile() ?: MyProfileEntity(phoneNumber = anterior, nombre = anterior, profileSlot = slot)
            // The profile row is replaced, deleted by slot and saved again, with the same data
            // under the new number.
            myProfileDao.deleteProfileBySlot(perfil.profileSlot)
            myProfileDao.saveProfile(perfil.copy(phoneNumber = nuevoNumero))
            olvidarToken()
            // After the token reset, prepararCuenta reconnects. conectarConServidor closes the old
            // socket and opens one on the new number's path.
            prepararCuenta()
        }
    }

    /** Crea el perfil del segundo chip en su propia base de datos (slot 1). */
    fun crearSegundoPerfil(telefono: String, nombre: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The second profile is written straight into the slot 1 database. This ViewModel
            // stays bound to its own slot.
            AppDatabase.getInstance(app, 1).myProfileDao().saveProfile(MyProfileEntity(phoneNumber = telefono, nombre = nombre, profileSlot = 1))
        }
    }
}
