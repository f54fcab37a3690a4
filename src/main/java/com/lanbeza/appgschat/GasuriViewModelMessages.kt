package com.lanbeza.appgschat

// Mensajes del chat indicado dentro del mapa de todos los mensajes en RAM
val messagesFor: suspend (String, Map<String, List<ChatMessage>>) -> List<ChatMessage> =
    { chatId, allMessagesRam -> allMessagesRam[chatId] ?: emptyList() }
