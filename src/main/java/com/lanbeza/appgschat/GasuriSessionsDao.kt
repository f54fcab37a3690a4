/*
 * Room data access for the gasuri_sessions table: a Flow of all sessions ordered by latest
 * activity, plus insert, rename and delete keyed by sessionId.
 */
package com.lanbeza.appgschat

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GasuriSessionsDao {

    @Query("SELECT * FROM gasuri_sessions ORDER BY ultimaActividad DESC")
    fun getAllSessions(): Flow<List<GasuriSessionEntity>>

    /**
     * Inserting a row with an existing sessionId replaces the whole stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSession(session: GasuriSessionEntity)

    // Renombrar opera sobre una sesión específica
    @Query("UPDATE gasuri_sessions SET nombre = :nombre WHERE sessionId = :sessionId")
    suspend fun renameSession(sessionId: String, nombre: String)

    @Query("DELETE FROM gasuri_sessions WHERE sessionId = :sessionId")
    suspend fun deleteSession(sessionId: String)
}
