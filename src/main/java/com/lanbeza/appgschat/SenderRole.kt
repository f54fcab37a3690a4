package com.lanbeza.appgschat

// Roles posibles de quien envía un mensaje.
enum class SenderRole {
    /**
     * Ordinal order follows declaration, so reordering changes any stored ordinals.
     */
    USER,
    FRIEND,
    GASURI
}
