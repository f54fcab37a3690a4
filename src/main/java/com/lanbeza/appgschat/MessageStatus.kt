package com.lanbeza.appgschat

/**
 * Delivery state of a message; stored in MessageEntity.status by name.
 */
enum class MessageStatus {
    /**
     * Names are stored as text, so renaming a constant leaves stored rows with a name that no
     * longer matches.
     */
    SENDING,
    SENT,
    DELIVERED,
    READ,
    FAILED
}
