package com.lanbeza.appgschat

// Data class para armazenar dados da chamada ativa
data class ActiveCallData(
    val callId: String,
    val contactNumber: String,
    val contactName: String,
    val isVideo: Boolean,
    val isCaller: Boolean,
    val isConnected: Boolean = false,
    val isEnded: Boolean = false,
    val iceConnected: Boolean = false,
    val startTime: Long = System.currentTimeMillis()
)
