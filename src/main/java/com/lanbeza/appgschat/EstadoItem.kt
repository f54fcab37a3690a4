/*
 * Immutable status post; id and timestamp default to a fresh random UUID and creation time,
 * counters to zero.
 */
package com.lanbeza.appgschat

import java.util.UUID

data class EstadoItem(
    val id: String = UUID.randomUUID().toString(),
    val authorId: String,
    val authorName: String,
    val content: String,
    val type: EstadoType,
    val timestamp: Long = System.currentTimeMillis(),
    val likes: Int = 0,
    val commentsCount: Int = 0,
    val isMyStatus: Boolean = false,
    val isLikedByMe: Boolean = false
)
