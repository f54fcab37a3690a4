/*
 * Room access to my_profile, one row per profile slot: save by replace, read the first row or the
 * one in a slot, watch all of them in slot order, or delete a slot.
 */
package com.lanbeza.appgschat

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MyProfileDao {
    /**
     * REPLACE keys on phoneNumber, so saving a known number overwrites its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveProfile(profile: MyProfileEntity)

    @Query("SELECT * FROM my_profile LIMIT 1")
    suspend fun getMyProfile(): MyProfileEntity?

    @Query("SELECT * FROM my_profile WHERE profileSlot = :slot LIMIT 1")
    suspend fun getProfileBySlot(slot: Int): MyProfileEntity?

    @Query("SELECT * FROM my_profile ORDER BY profileSlot ASC")
    fun getAllProfiles(): Flow<List<MyProfileEntity>>

    /**
     * Removes every row in that slot; getAllProfiles then emits the list without it.
     */
    @Query("DELETE FROM my_profile WHERE profileSlot = :slot")
    suspend fun deleteProfileBySlot(slot: Int)
}
