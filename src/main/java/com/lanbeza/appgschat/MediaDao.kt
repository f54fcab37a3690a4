package com.lanbeza.appgschat

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MediaDao {
    /**
     * REPLACE overwrites a row that clashes on a unique key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMedia(media: MediaItemEntity)

    /**
     * Newest first; the Flow emits again when media_items changes.
     */
    @Query("SELECT * FROM media_items WHERE chatId = :chatId ORDER BY timestamp DESC")
    fun getMediaByChat(chatId: String): Flow<List<MediaItemEntity>>

    /**
     * An empty table sums to NULL, which reads back as 0.
     */
    @Query("SELECT SUM(fileSize) FROM media_items")
    suspend fun getTotalStorageUsed(): Long

    /**
     * isUploaded is stored as 0 or 1.
     */
    @Query("SELECT * FROM media_items WHERE isUploaded = 0")
    suspend fun getPendingUploads(): List<MediaItemEntity>

    /**
     * Sets the URL and the flag in one statement; an unknown mediaId changes nothing.
     */
    @Query("UPDATE media_items SET isUploaded = 1, serverUrl = :url WHERE mediaId = :mediaId")
    suspend fun markAsUploaded(mediaId: String, url: String)

    /**
     * Documents are kept whatever their age; only the exact type text 'DOCUMENT' is spared.
     */
    @Query("DELETE FROM media_items WHERE timestamp < :before AND type != 'DOCUMENT'")
    suspend fun deleteOldMedia(before: Long)
}
