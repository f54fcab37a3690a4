/*
 * Room row for one entry in the calls table, keyed by callId; duracion defaults to 0, timestamp to
 * creation milliseconds.
 */
package com.lanbeza.appgschat

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "calls")
data class CallEntity(
    @PrimaryKey val callId: String,
    val contactId: String,
    val contactName: String,
    val tipo: String,
    val duracion: Long = 0L,
    val timestamp: Long = System.currentTimeMillis(),
    val isVideo: Boolean = false
)
