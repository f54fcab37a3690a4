/*
 * Room row for one state. The media path is optional and the counters start at zero. The three
 * flags hold this device's own view of the state.
 */
package com.lanbeza.appgschat

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "states")
data class StateEntity(
    @PrimaryKey val stateId: String,
    val authorId: String,
    val authorName: String,
    val content: String,
    val type: String,
    val mediaPath: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val likes: Int = 0,
    val commentsCount: Int = 0,
    val isMyStatus: Boolean = false,
    val isLikedByMe: Boolean = false,
    val isSeen: Boolean = false
)
