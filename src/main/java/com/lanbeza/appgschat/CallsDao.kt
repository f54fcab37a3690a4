/*
 * Room access contract for the calls table: inserting replaces any row with the same callId, reads
 * return Flows that re-emit on table changes, and deletion is by id.
 */
package com.lanbeza.appgschat

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CallsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCall(call: CallEntity)

    @Query("SELECT * FROM calls ORDER BY timestamp DESC")
    fun getAllCalls(): Flow<List<CallEntity>>

    /**
     * Matches only the literal tipo value 'missed' and has no ORDER BY, so row order is not fixed.
     */
    @Query("SELECT * FROM calls WHERE tipo = 'missed'")
    fun getMissedCalls(): Flow<List<CallEntity>>

    @Query("DELETE FROM calls WHERE callId = :callId")
    suspend fun deleteCall(callId: String)
}
