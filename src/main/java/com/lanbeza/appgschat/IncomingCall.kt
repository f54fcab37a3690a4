package com.lanbeza.appgschat

/**
 * Llamada que está sonando. En una llamada de grupo fromNumber es "GROUP:<groupId>" y contactName
 * "<grupo> (<quien llama>)".
 */
data class IncomingCall(
    val fromNumber: String,
    val callId: String,
    val contactName: String,
    val isVideo: Boolean
)
