package com.lanbeza.appgschat

import org.json.JSONObject

suspend fun GasuriViewModel.uploadEstado(
    mediaPath: String?,
    type: EstadoType,
    stateId: String,
    myName: String,
    content: String,
    contactosExcluidos: List<String>,
    privacidad: String,
    contactosPermitidos: List<String>
) {
    // Text states and blank paths never upload; a path already starting with "http" is reused as
    // is instead of uploaded again. A media state whose upload failed is neither stored nor sent;
    // the failure is reported instead.
    val finalContent = if (!mediaPath.isNullOrBlank() && type != EstadoType.TEXT)
        if (mediaPath.startsWith("http")) mediaPath else uploadMedia(mediaPath, when(type) {
            EstadoType.IMAGE -> MensajeTipo.IMAGEN
            EstadoType.VIDEO -> MensajeTipo.VIDEO
            EstadoType.AUDIO -> MensajeTipo.AUDIO
            else -> MensajeTipo.IMAGEN
        }) ?: run { _uiEvents.emit("UPLOAD_FAILED:${type.name}"); return }
    else null
    // Stored locally before any packet is sent; without an upload (text, no media), the raw mediaPath is kept.
    statesDao.insertState(StateEntity(stateId, miNumero, myName, content, type.name, finalContent ?: mediaPath, isMyStatus = true))
    val listaFinal = when (privacidad) {
        "SELECCIONADOS" -> contactosPermitidos
        "CONTACTOS" -> contactos.value.map { it.phoneNumber }
        "EXCLUIR" -> {
            // Numbers are compared by their last 10 digits
            contactos.value
                .filter {
                    // Example: "+52 55 1234 5678" and "5512345678" both reduce to "5512345678", so
                    // the contact is excluded.
                    it.phoneNumber.filter { c -> c.isDigit() }.takeLast(10) !in
                            contactosExcluidos.map { n -> n.filter { c -> c.isDigit() }.takeLast(10) }.toSet()
                }
                .map { it.phoneNumber }
        }
        "NADIE" -> emptyList()
        else -> contactos.value.map { it.phoneNumber }
    }
    // One packet per recipient; "NADIE" sends none, and an unknown privacy value goes to all
    // contacts.
    for (destino in listaFinal) {
        sendPacket(JSONObject().apply {
            put("type", "new_state"); put("to", destino); put("from", miNumero)
            put("stateId", stateId); put("content", content); put("mediaType", type.name)
            put("authorName", myName); if (!finalContent.isNullOrBlank()) put("mediaPath", finalContent)
            put("privacidad", privacidad)
        })
    }
}
