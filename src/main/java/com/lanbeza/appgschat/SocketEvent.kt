/*
 * Events a socket connection reports: raw JSON messages, connect, disconnect and error text.
 */
package com.lanbeza.appgschat

sealed interface SocketEvent {
    data class OnMessageReceived(val rawJson: String) : SocketEvent
    object OnConnected : SocketEvent
    object OnDisconnected : SocketEvent
    data class OnError(val error: String) : SocketEvent
}
