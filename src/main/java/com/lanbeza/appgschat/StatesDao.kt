/*
 * Room access to states and their comments. List reads return Flows that re-emit when their tables
 * change. Single lookups and writes are suspend calls, and inserts replace any row with the same
 * primary key.
 */
package com.lanbeza.appgschat

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface StatesDao {
    /**
     * Own states come first, then the rest oldest first. The comparison is strict: with since =
     * 1000, a state at 1000 is left out and one at 1001 is kept.
     */
    @Query("SELECT * FROM states WHERE timestamp > :since ORDER BY isMyStatus DESC, timestamp ASC")
    fun getActiveStates(since: Long): Flow<List<StateEntity>>

    @Query("SELECT * FROM states WHERE stateId = :stateId")
    suspend fun getStateById(stateId: String): StateEntity?

    @Query("SELECT * FROM state_comments WHERE stateId = :stateId ORDER BY timestamp DESC")
    fun getComments(stateId: String): Flow<List<StateCommentEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertState(state: StateEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertComment(comment: StateCommentEntity)

    /**
     * Writes the caller's count as given rather than incrementing, so the caller must compute the
     * new total.
     */
    @Query("UPDATE states SET likes = :likes, isLikedByMe = :liked WHERE stateId = :stateId")
    suspend fun updateLike(stateId: String, likes: Int, liked: Boolean)

    @Query("UPDATE states SET isSeen = 1 WHERE stateId = :stateId")
    suspend fun markAsSeen(stateId: String)

    /**
     * Strictly older only: a row whose timestamp equals before is kept.
     */
    @Query("DELETE FROM states WHERE timestamp < :before")
    suspend fun deleteExpiredStates(before: Long)

    @Query("DELETE FROM states WHERE stateId = :stateId")
    suspend fun deleteState(stateId: String)
}
