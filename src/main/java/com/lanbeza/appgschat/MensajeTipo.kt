package com.lanbeza.appgschat

/**
 * Tipos de mensajes disponibles en GSCHAT.
 */
enum class MensajeTipo {
    /**
     * Spanish names; deleteOldMedia compares type against 'DOCUMENT', not DOCUMENTO.
     */
    TEXTO,
    AUDIO,
    IMAGEN,
    VIDEO,
    DOCUMENTO,
    UBICACION,
    UBICACION_VIVO,
    CONTACTO
}
