/*
 * Holds one group call member's id, name, and its connection, mute, video and audio flags.
 */
package com.lanbeza.appgschat

data class GroupCallParticipant(
    val participantId: String,
    val name: String,
    val isConnected: Boolean = false,
    val isMuted: Boolean = false,
    val hasVideo: Boolean = false,
    val audioOnly: Boolean = false,
    val hasAudio: Boolean = false
)
