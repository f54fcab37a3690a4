/*
 * State of one group call, where startTime defaults to the wall-clock milliseconds at the moment
 * the instance is built.
 */
package com.lanbeza.appgschat

data class GroupCallState(
    val callId: String,
    val groupId: String,
    val groupName: String,
    val isVideo: Boolean,
    val isCaller: Boolean,
    val isJoined: Boolean = false,
    val participants: List<GroupCallParticipant> = emptyList(),
    val startTime: Long = System.currentTimeMillis()
)
