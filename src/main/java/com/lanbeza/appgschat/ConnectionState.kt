/*
 * Models a connection as connecting, connected, disconnected, or an error carrying a message.
 */
package com.lanbeza.appgschat

/**
 * Estados de conexión
 */
sealed class ConnectionState {
    object Connecting : ConnectionState()
    object Connected : ConnectionState()
    object Disconnected : ConnectionState()
    data class Error(val message: String) : ConnectionState()
}
