package com.lanbeza.appgschat

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id is generated on insert when left at 0. Nothing makes groupId plus memberId unique, so adding the
 * same member twice stores two rows.
 */
@Entity(tableName = "group_members")
data class GroupMemberEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val groupId: String,
    val memberId: String,
    val memberName: String,
    val isAdmin: Boolean = false,
    val joinedAt: Long = System.currentTimeMillis()
)
