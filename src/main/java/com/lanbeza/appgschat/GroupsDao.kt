/*
 * Declares the Room queries over the groups and group_members tables. Groups are listed as a Flow
 * ordered by last-message time or fetched singly by id, and they can be inserted with replace,
 * renamed, given a photo or stamped with a last message. Members are listed per group, added,
 * removed or flagged as admin. Every update and delete matches rows by groupId, plus memberId for
 * member rows, so a key that matches nothing changes no row. deleteGroup is the only method with a
 * body, and it runs the two raw deletes in order inside one transaction.
 */
package com.lanbeza.appgschat

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface GroupsDao {
    /**
     * Groups that never got a last message keep ultimoMensajeTimestamp at its default of 0, so
     * they sort after every group that has one.
     */
    @Query("SELECT * FROM groups ORDER BY ultimoMensajeTimestamp DESC")
    fun getAllGroups(): Flow<List<GroupEntity>>

    @Query("SELECT * FROM groups WHERE groupId = :groupId")
    suspend fun getGroup(groupId: String): GroupEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGroup(group: GroupEntity)

    @Query("UPDATE groups SET nombre = :nombre, descripcion = :descripcion WHERE groupId = :groupId")
    suspend fun updateGroupInfo(groupId: String, nombre: String, descripcion: String)

    @Query("UPDATE groups SET fotoPerfil = :fotoPerfil WHERE groupId = :groupId")
    suspend fun updateFotoGrupo(groupId: String, fotoPerfil: String?)

    @Query("UPDATE groups SET ultimoMensaje = :ultimoMensaje, ultimoMensajeTimestamp = :timestamp WHERE groupId = :groupId")
    suspend fun updateLastMessage(groupId: String, ultimoMensaje: String, timestamp: Long)

    /**
     * Removes the group and its members in one transaction.
     */
    @Transaction
    suspend fun deleteGroup(groupId: String) {
        // Members are removed first. deleteGroupRow alone would leave this group's rows in
        // group_members, because nothing in that entity ties them to the groups row.
        deleteMembersOfGroup(groupId)
        deleteGroupRow(groupId)
    }

    @Query("DELETE FROM groups WHERE groupId = :groupId")
    suspend fun deleteGroupRow(groupId: String)

    @Query("DELETE FROM group_members WHERE groupId = :groupId")
    suspend fun deleteMembersOfGroup(groupId: String)

    @Query("SELECT * FROM group_members WHERE groupId = :groupId")
    fun getMembers(groupId: String): Flow<List<GroupMemberEntity>>

    @Query("SELECT * FROM group_members WHERE groupId = :groupId")
    suspend fun getMembersList(groupId: String): List<GroupMemberEntity>

    /**
     * A member left with id 0 gets the next generated id.
     */
    @Insert
    suspend fun insertMember(member: GroupMemberEntity)

    @Query("DELETE FROM group_members WHERE groupId = :groupId AND memberId = :memberId")
    suspend fun deleteMember(groupId: String, memberId: String)

    @Query("UPDATE group_members SET isAdmin = :isAdmin WHERE groupId = :groupId AND memberId = :memberId")
    suspend fun setAdmin(groupId: String, memberId: String, isAdmin: Boolean)
}
