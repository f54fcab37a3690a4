/*
 * Sets up the app's only activity and the Compose navigation graph that every screen runs inside.
 * MainActivity first applies the saved profile language in attachBaseContext. In onCreate it
 * prepares the theme and the database for the active slot, then picks the start route: login, a
 * chat named by a notification extra, or the hub. AppNavegacionGlobal owns the NavController and
 * maps string routes to screens. It turns ViewModel events into navigation or toasts, and it draws
 * the incoming-call dialog over the NavHost. One-to-one calls are started in the ViewModel before
 * navigating, and the call screen pops itself when the ViewModel's activeCall ends or clears.
 */
package com.lanbeza.appgschat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import java.util.Locale
import kotlinx.coroutines.runBlocking

/**
 * Builds the whole navigation tree around one shared GasuriViewModel. Every route reads and writes
 * that same instance, so state set on one screen, such as miTelefono or the mic flags, is what the
 * next screen sees. startDestination is only read when the NavHost is first created.
 */
@Composable
fun AppNavegacionGlobal(viewModel: GasuriViewModel, sessionManager: SessionManager, startDestination: String) {
    val navController = rememberNavController()
    // When this is non-null, the incoming-call overlay at the end of the Box is drawn over
    // whatever route is showing. When it is null, no overlay is drawn.
    val llamadaEntrante by viewModel.incomingCall.collectAsState()
    val context = LocalContext.current

    // Eventos de UI emitidos por el ViewModel
    LaunchedEffect(Unit) {
        // The collector is keyed on Unit, so it runs for as long as this composable stays
        // composed. The exact string "hub" acts as a navigation command; any other event text is
        // shown to the user as a long toast.
        viewModel.uiEvents.collect { event ->
            if (event == "hub") {
                navController.navigate("hub") { popUpTo("login") { inclusive = true } }
            } else {
                android.widget.Toast.makeText(context, event, android.widget.Toast.LENGTH_LONG).show()
            }
        }
    }

    // Una notificación tocada con la app abierta abre su chat encima de la pantalla actual.
    val actividad = context as? ComponentActivity
    // Keyed on the activity, so the listener is registered again if the activity instance changes.
    // If the context is not a ComponentActivity, the cast gives null and no listener is
    // registered. Removing the listener in onDispose keeps a disposed NavController from being
    // navigated.
    DisposableEffect(actividad) {
        // Intents without an open_chat extra are ignored. A matching chat is pushed onto the
        // current back stack rather than replacing it.
        val abrirChat = Consumer<Intent> { i -> i.getStringExtra("open_chat")?.let { navController.navigate("chat/$it") } }
        actividad?.addOnNewIntentListener(abrirChat)
        onDispose { actividad?.removeOnNewIntentListener(abrirChat) }
    }

    // The NavHost is declared first and the call overlay second, so the overlay is drawn on top of
    // the current screen.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

        NavHost(navController = navController, startDestination = startDestination) {

            // On success the number is saved to the session before navigating, so the next cold
            // start skips login. Popping login inclusive keeps Back on the hub from returning to
            // it.
            composable("login") {
                LoginScreen(
                    onLoginExitoso = { nuevoNumero ->
                        sessionManager.savePhoneNumber(nuevoNumero)
                        viewModel.miTelefono = nuevoNumero
                        navController.navigate("hub") { popUpTo("login") { inclusive = true } }
                    }
                )
            }

            composable("hub") {
                val context = LocalContext.current
                // Solicitud de permisos al entrar al hub
                val permissionLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestMultiplePermissions()) {}
                // This runs every time the hub entry enters composition, for example when
                // returning from a chat. requestStartupPermissions only shows a dialog while some
                // permission is still missing.
                LaunchedEffect(Unit) {
                    requestStartupPermissions(
                        permissionLauncher = permissionLauncher,
                        context = context
                    )
                }

                // The hub call starts in the ViewModel before navigating, so the call screen finds
                // activeCall already set and does not pop immediately.
                PantallaInicioHub(
                    viewModel = viewModel,
                    onAbrirChat = { chatId -> navController.navigate("chat/$chatId") },
                    onAbrirAjustes = { navController.navigate("ajustes") },
                    onAbrirCrearGrupo = { navController.navigate("crear_grupo") },
                    onAbrirAgregarContacto = { navController.navigate("agregar_contacto") },
                    onIniciarLlamadaHub = { numero, esVideo ->
                        viewModel.iniciarLlamada(numero, esVideo)
                        navController.navigate("llamada_activa/$numero/$esVideo")
                    },
                    onAbrirBusqueda = { navController.navigate("busqueda") }
                )
            }

            // The nombre argument carries a chat or session id. If it is missing, the literal
            // "Desconocido" is used.
            composable("chat/{nombre}") { backStackEntry ->
                val chatId = backStackEntry.arguments?.getString("nombre") ?: "Desconocido"
                // The profile route is given the chat id for both its name and number segments,
                // and only the name segment is URI-encoded.
                PantallaPrincipalGasuri(
                    viewModel = viewModel,
                    chatId = chatId,
                    onVolver = { navController.popBackStack() },
                    onAbrirPerfil = {
                        val nombreCodificado = Uri.encode(chatId)
                        navController.navigate("perfil_contacto/$nombreCodificado/$chatId")
                    },
                    onIniciarLlamada = { target, esVideo ->
                        if (target.startsWith("GROUP_")) {
                            // Solo se navega si ya hay una llamada grupal en curso
                            val yaEnLlamada = viewModel.groupCallState.value != null
                            // A group target never starts a new call from here. If no group call
                            // is in progress, the tap does nothing.
                            if (yaEnLlamada) {
                                navController.navigate("llamada_grupal")
                            }
                        } else {
                            // The raw target goes to the ViewModel and also into the route's name
                            // segment without encoding.
                            viewModel.iniciarLlamada(target, esVideo)
                            navController.navigate("llamada_activa/$target/$esVideo")
                        }
                    }
                )
            }

            composable("mi_perfil") {
                PantallaMiPerfil(
                    viewModel = viewModel,
                    onVolver = { navController.popBackStack() }
                )
            }

            // Ruta de perfil de contacto
            composable("perfil_contacto/{nombre}/{numero}") { backStackEntry ->
                // Navigation already decodes the arguments
                val nombreDecodificado = backStackEntry.arguments?.getString("nombre") ?: ""
                // The number is what starts calls; the name only feeds the header and the route
                // segments.
                val numeroArg = backStackEntry.arguments?.getString("numero") ?: ""

                // Calls are started with the number, but the call route carries the encoded name.
                // The call screen shows that name only until activeCall supplies a non-blank
                // contactName.
                PantallaPerfilContacto(
                    viewModel = viewModel,
                    usernameHeader = nombreDecodificado,
                    telefonoHeader = numeroArg,
                    onVolver = { navController.popBackStack() },
                    onAbrirChat = {
                        val nombreCodificado = Uri.encode(nombreDecodificado)
                        navController.navigate("chat/$nombreCodificado")
                    },
                    onLlamarAudio = {
                        viewModel.iniciarLlamada(numeroArg, esVideo = false)
                        // Codificar nombre para evitar crash por espacios/acentos en la URL
                        val nombreCodificado = Uri.encode(nombreDecodificado)
                        navController.navigate("llamada_activa/$nombreCodificado/false")
                    },
                    onLlamarVideo = {
                        viewModel.iniciarLlamada(numeroArg, esVideo = true)
                        val nombreCodificado = Uri.encode(nombreDecodificado)
                        navController.navigate("llamada_activa/$nombreCodificado/true")
                    }
                )
            }

            // Each settings entry only pushes its own route; every sub-screen returns with
            // popBackStack.
            composable("ajustes") {
                PantallaAjustes(
                    onVolver = { navController.popBackStack() },
                    onAbrirMiPerfil = { navController.navigate("mi_perfil") },
                    onAbrirPrivacidad = { navController.navigate("privacidad") },
                    onAbrirNotificaciones = { navController.navigate("notificaciones") },
                    onAbrirPersonalidad = { navController.navigate("personalidad_gasuri") },
                    onAbrirHistorial = { navController.navigate("historial_gasuri") },
                    onAbrirAlmacenamiento = { navController.navigate("almacenamiento") },
                    onAbrirIdioma         = { navController.navigate("idioma") },
                    onAbrirCambiarNumero  = { navController.navigate("cambiar_numero") },
                    onAbrirSegundoPerfil  = { navController.navigate("segundo_perfil") }
                )
            }

            composable("privacidad") {
                PantallaPrivacidad(
                    viewModel = viewModel,
                    onVolver = { navController.popBackStack() }
                )
            }

            composable("notificaciones") {
                PantallaNotificaciones(
                    onVolver = { navController.popBackStack() }
                )
            }

            composable("personalidad_gasuri") {
                PantallaPersonalidadGasuri(
                    viewModel = viewModel,
                    onVolver = { navController.popBackStack() }
                )
            }

            // A history session reopens through the normal chat route, with its session id used as
            // the chat id.
            composable("historial_gasuri") {
                PantallaHistorialGasuri(
                    viewModel = viewModel,
                    onVolver = { navController.popBackStack() },
                    onAbrirSesion = { sessionId ->
                        navController.navigate("chat/$sessionId")
                    }
                )
            }

            composable("almacenamiento") {
                PantallaAlmacenamiento(
                    viewModel = viewModel,
                    onVolver  = { navController.popBackStack() }
                )
            }

            composable("idioma") {
                PantallaIdioma(onVolver = { navController.popBackStack() })
            }

            // ── Crear grupo ───────────────────────────────────────────────────
            composable("crear_grupo") {
                // Popping crear_grupo inclusive removes the creation form, so Back from the new
                // group's chat returns to the screen that opened the form.
                PantallaCrearGrupo(
                    viewModel  = viewModel,
                    onVolver   = { navController.popBackStack() },
                    onGrupoCreado = { groupId ->
                        navController.navigate("chat/$groupId") { popUpTo("crear_grupo") { inclusive = true } }
                    }
                )
            }

            // ── Agregar contacto ──────────────────────────────────────────────
            composable("agregar_contacto") {
                // Back and close both pop this single entry.
                PantallaAgregarContacto(
                    viewModel = viewModel,
                    onVolver  = { navController.popBackStack() },
                    onCerrar  = { navController.popBackStack() }
                )
            }

            // ── Llamada activa ────────────────────────────────────────────────
            composable("llamada_activa/{nombre}/{isVideo}") { backStackEntry ->
                val nombreArg  = backStackEntry.arguments?.getString("nombre") ?: ""
                // The flag arrives as a string: only the exact value "true" means video, and
                // anything else, including a missing value, means audio.
                val isVideo    = backStackEntry.arguments?.getString("isVideo") == "true"
                val activeCall by viewModel.activeCall.collectAsState()
                // The EGL context is collected for every call but is only passed to the screen for
                // video calls.
                val eglContext by viewModel.callEglContext.collectAsState()

                // Usar el nombre real del contacto si ya lo tenemos
                val nombreDisplay = activeCall?.contactName?.ifBlank { null } ?: nombreArg

                // Observar cuándo la llamada activa se limpia (colgó el otro lado o localmente)
                LaunchedEffect(activeCall) {
                    // Copying the delegated state into a local lets the smart cast in the branches
                    // below work.
                    val call = activeCall
                    // The effect restarts on each change of activeCall. An ended call stays on
                    // screen for 2.5 s and then pops. A cleared call pops at once. A live call
                    // does nothing. If activeCall changes during the 2.5 s wait, the pending pop
                    // is cancelled with the old effect.
                    when {
                        call != null && call.isEnded -> {
                            // Mostrar pantalla final un momento y volver al hub
                            kotlinx.coroutines.delay(2500)
                            navController.popBackStack()
                        }
                        call == null -> {
                            navController.popBackStack()
                        }
                    }
                }

                // The screen hands its local and remote video sinks to the ViewModel as soon as
                // they exist, which gives the call its render targets. Mic and speaker toggles are
                // written straight into ViewModel fields.
                PantallaLlamadaActiva(
                    nombreContacto = nombreDisplay,
                    isVideo        = isVideo,
                    isConnected    = activeCall?.isConnected ?: false,
                    onColgar       = {
                        viewModel.colgarLlamada()
                        navController.popBackStack()
                    },
                    onMicChanged   = { viewModel.micEnabled = it },
                    onSpeakerChanged = { viewModel.speakerEnabled = it },
                    onFlipCamera   = { viewModel.flipCamera() },
                    eglContext     = if (isVideo) eglContext else null,
                    onLocalVideoSinkReady  = { sink -> viewModel.localVideoSink  = sink },
                    onRemoteVideoSinkReady = { sink -> viewModel.remoteVideoSink = sink }
                )
            }

            // ── Llamada grupal activa ────────────────────────────────────────────────────────
            composable("llamada_grupal") {
                // Popping to llamada_grupal inclusive removes the group call entry and anything
                // pushed above it, returning to the screen that opened it.
                PantallaLlamadaGrupal(
                    viewModel = viewModel,
                    onColgar  = { navController.popBackStack("llamada_grupal", inclusive = true) }
                )
            }

            // ── Cambiar número ───────────────────────────────────────────────
            composable("cambiar_numero") {
                PantallaCambiarNumero(
                    viewModel = viewModel,
                    onVolver  = { navController.popBackStack() }
                )
            }

            // ── Segundo perfil ───────────────────────────────────────────────
            composable("segundo_perfil") {
                PantallaSegundoPerfil(
                    viewModel = viewModel,
                    onVolver  = { navController.popBackStack() }
                )
            }

            // ── Búsqueda global ───────────────────────────────────────────────────
            composable("busqueda") {
                PantallaBusqueda(
                    viewModel = viewModel,
                    onVolver  = { navController.popBackStack() },
                    onAbrirChat = { chatId ->
                        navController.navigate("chat/$chatId")
                    }
                )
            }
        }

        // Capa de diálogo de llamada entrante.
        // Para llamadas de grupo (fromNumber = "GROUP:<id>") aceptar une a la
        // llamada grupal y navega a llamada_grupal.
        llamadaEntrante?.let { datosLlamada ->
            if (datosLlamada.fromNumber.startsWith("GROUP:")) {
                // Group calls use the "GROUP:" prefix in fromNumber, while group chat targets
                // above use "GROUP_". The group id is everything after the prefix.
                val groupId     = datosLlamada.fromNumber.removePrefix("GROUP:")
                val groupCallId = datosLlamada.callId
                // Se queda solo con el texto anterior a " (" en contactName
                val groupName     = datosLlamada.contactName.substringBefore(" (")
                // Accepting joins the group call using the incoming callId, group id, trimmed name
                // and video flag. For example, a contactName of "Team (3)" yields the group name
                // "Team". Rejecting goes through the same ViewModel call as one-to-one calls.
                PantallaLlamadaEntrante(
                    llamada   = datosLlamada,
                    onAceptar = {
                        viewModel.unirseALlamadaGrupal(
                            callId    = groupCallId,
                            groupId   = groupId,
                            groupName = groupName,
                            isVideo   = datosLlamada.isVideo
                        )
                        navController.navigate("llamada_grupal")
                    },
                    onRechazar = { viewModel.rechazarLlamada() }
                )
            } else {
                // Accepting answers first, then opens the call route with the caller's encoded
                // name and video flag. The call screen then closes itself through the activeCall
                // effect above.
                PantallaLlamadaEntrante(
                    llamada   = datosLlamada,
                    onAceptar = { viewModel.atenderLlamada(); navController.navigate("llamada_activa/${Uri.encode(datosLlamada.contactName)}/${datosLlamada.isVideo}") },
                    onRechazar = { viewModel.rechazarLlamada() }
                )
            }
        }
    }
}

/**
 * La pantalla de la app: prepara el tema, la sesión y la base de datos del slot activo, y abre
 * login (sin número guardado), el chat de una notificación (extra open_chat) o el hub.
 */
class MainActivity : ComponentActivity() {
    /**
     * The ViewModel is scoped to the activity, so it survives configuration changes and is the
     * single instance passed to every route.
     */
    private val viewModel: GasuriViewModel by viewModels()

    /** Los textos de la app salen en el idioma del perfil activo (Ajustes → Idioma). */
    override fun attachBaseContext(newBase: Context) {
        // attachBaseContext runs before onCreate, so the language is read here, synchronously
        // through runBlocking, from the active slot's database. A missing profile or a null idioma
        // falls back to "es".
        val dao = AppDatabase.getInstance(newBase, SessionManager(newBase).getActiveSlot()).myProfileDao()
        val idioma = runBlocking { dao.getMyProfile() }?.idioma ?: "es"
        // The current configuration is copied and only its locale is replaced. The language is
        // read only at attach time, so a change takes effect once the activity is created again.
        super.attachBaseContext(newBase.createConfigurationContext(Configuration(newBase.resources.configuration).apply { setLocale(Locale(idioma)) }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialized before setContent so the first composition already has the theme.
        GasuriTheme.inicializar(this)
        val sessionManager = SessionManager(this)
        // Opens the database for the active slot before any screen uses it. The returned instance
        // is not kept here.
        AppDatabase.getInstance(this, sessionManager.getActiveSlot())
        // Only the launching intent is read here; chats requested by later intents arrive through
        // the listener in AppNavegacionGlobal.
        val chatPendiente = intent.getStringExtra("open_chat")
        // A missing phone number wins over a pending chat. For example, with no saved number and
        // open_chat set, the app still starts at login.
        val inicio = when {
            sessionManager.getPhoneNumber() == null -> "login"
            chatPendiente != null -> "chat/$chatPendiente"
            else -> "hub"
        }
        enableEdgeToEdge()
        // The start route is fixed at this point; later changes only happen through navigation.
        setContent { AppNavegacionGlobal(viewModel, sessionManager, inicio) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later intent reads return the newest intent. The super call is what
        // dispatches it to listeners added with addOnNewIntentListener.
        setIntent(intent)
    }
}

/** Pide los permisos de ejecución que la app usa y que aún no tiene. */
fun requestStartupPermissions(permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>, context: Context) {
    // Audio, camera, contacts and both location permissions are always checked.
    val permisos = mutableListOf(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    )
    // POST_NOTIFICATIONS is only a runtime permission from API 33, so it is added only there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permisos += Manifest.permission.POST_NOTIFICATIONS
    val faltantes = permisos.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
    // Only missing permissions are requested. For example, on API 33 with the mic and camera
    // already granted, four are requested; if none are missing, no dialog opens.
    if (faltantes.isNotEmpty()) permissionLauncher.launch(faltantes.toTypedArray())
}
