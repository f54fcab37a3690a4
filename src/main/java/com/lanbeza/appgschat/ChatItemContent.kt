/*
 * Renders the chat message at one index of a lazy list by working out a sender label and profile
 * photo and passing them, with click handlers, to MessageBubble. The constructor captures the
 * message list, the contact and group-member State lists, and several MutableState holders. The
 * handlers write into those holders: the image viewer index, the message whose menu is open, and
 * the live-location map fields. Name and photo lookups sit in remember blocks keyed on the sender
 * and the State lists, so they rerun only when those inputs change.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class ChatItemContent(
    private val items: List<ChatMessage>, private val esGrupo: Boolean, private val contactoInfo: ContactEntity?,
    private val theme: AppThemeColors, private val viewModel: GasuriViewModel, private val imagenesDeLaConversacion: List<String>, private val chatId: String,
    private val grupoMiembros: State<List<GroupMemberEntity>>, private val contactosChat: State<List<ContactEntity>>,
    private val imagenVisorIndex: MutableState<Int?>, private val mensajeEnMenu: MutableState<ChatMessage?>,
    private val liveLocations: State<Map<String, LiveLocation>>, private val shareIdViendoMapa: MutableState<String?>,
    private val expiresAtViendoMapa: MutableState<Long>, private val esYoElEmisorViendoMapa: MutableState<Boolean>
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
                            // index must lie within items, otherwise this lookup throws
                            // IndexOutOfBoundsException.
                            val msg = items[index]

                            // Dígitos del remitente en caché: evitamos que los strings se formen en cada frame
                            val digitsOnlySenderId = remember(msg.senderId) { msg.senderId.filter { it.isDigit() }.takeLast(10) }

                            // Resolución eficiente del nombre del remitente
                            val senderNameForBubble = remember(msg.senderId, msg.senderRole, esGrupo, grupoMiembros.value, contactoInfo) {
                                // GASURI gets a fixed label and USER gets no label. Other roles
                                // use the group member's name, falling back to the raw senderId,
                                // or in a one-to-one chat the contact's name, which may be null.
                                when (msg.senderRole) {
                                    SenderRole.GASURI -> "Gasuri IA"
                                    SenderRole.USER -> null
                                    else -> {
                                        if (esGrupo) {
                                            // Búsqueda O(n) en lista cacheada directamente
                                            grupoMiembros.value.firstOrNull { it.memberId == msg.senderId }?.memberName ?: msg.senderId
                                        } else {
                                            contactoInfo?.nombre
                                        }
                                    }
                                }
                            }

                            // Resolución de la foto: contacto cuyo número coincide en los últimos 10 dígitos
                            val senderPhoto = remember(msg.senderId, msg.senderRole, contactosChat.value) {
                                when (msg.senderRole) {
                                    SenderRole.USER, SenderRole.GASURI -> null
                                    else -> contactosChat.value.firstOrNull {
                                        // Only the last ten digits are compared, so "+52 55 1234
                                        // 5678" and "5512345678" both reduce to 5512345678 and
                                        // match; when several contacts match, the first one wins.
                                        it.phoneNumber.filter { c -> c.isDigit() }.takeLast(10) == digitsOnlySenderId
                                    }?.fotoPerfil
                                }
                            }

                            // Lambdas Estables para la burbuja (Anti-recomposición)
                            val onImageClick = remember(imagenesDeLaConversacion) { ImagenVisorPathSelector(imagenesDeLaConversacion, imagenVisorIndex) }
                            val onLongClick = remember(msg) { MensajeEnMenuSelector(msg, mensajeEnMenu) }
                            // Rebuilt when the view model, message or chat id changes, so sharing
                            // targets the message currently shown.
                            val onCompartirUbicacion = remember(viewModel, msg, chatId) { { duracionHoras: Int? -> viewModel.compartirUbicacion(duracionHoras, msg, chatId) } }
                            // Read outside remember so that a change in live locations recomposes
                            // this item.
                            val liveLocs = liveLocations.value
                            // With no keys, the callback built on first composition keeps the
                            // three MutableState holders it captured at that time.
                            val onVerUbicacionEnVivo = remember { MapaVisorCallback(shareIdViendoMapa, expiresAtViendoMapa, esYoElEmisorViendoMapa) }

                            MessageBubble(
                                message = msg,
                                theme = theme,
                                miNumero = viewModel.miNumero,
                                senderName = senderNameForBubble,
                                senderPhotoUri = senderPhoto,
                                onImageClick = onImageClick,
                                onLongClick = onLongClick,
                                onCompartirUbicacion = onCompartirUbicacion,
                                liveLocations = liveLocs,
                                onVerUbicacionEnVivo = onVerUbicacionEnVivo
                            )
                        
    }
}
