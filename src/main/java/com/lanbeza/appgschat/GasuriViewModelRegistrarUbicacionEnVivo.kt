package com.lanbeza.appgschat

/**
 * The two flows are written one after the other, so an observer can see the message before its
 * share.
 */
internal suspend fun GasuriViewModel.registrarUbicacionEnVivo(
    chatId: String,
    msg: ChatMessage,
    shareId: String,
    expiresAt: Long
) {
    // Agregar el mensaje de ubicación en vivo al RAM
    _allMessagesRam.value = _allMessagesRam.value.toMutableMap().apply {
        val currentList = (this[chatId] ?: emptyList()).toMutableList()
        // A message already in the list is added again; nothing removes duplicates.
        currentList.add(msg)
        // Re-sorting by timestamp keeps order even when msg is older than existing messages.
        this[chatId] = currentList.sortedBy { it.timestamp }
    }
    // Registrar el share activo con su expiración
    _activeShares.value = _activeShares.value.toMutableMap().apply {
        // A repeated shareId overwrites its previous expiry.
        put(shareId, expiresAt)
    }
}
