/*
 * Room row for one comment on a state, linked by stateId. Its timestamp defaults to creation time
 * in milliseconds.
 */
package com.lanbeza.appgschat

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "state_comments")
data class StateCommentEntity(
    @PrimaryKey val commentId: String,
    val stateId: String,
    val authorId: String,
    val authorName: String,
    val content: String,
    val timestamp: Long = System.currentTimeMillis()
)
