package com.lanbeza.appgschat

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
entities = [MyProfileEntity::class, ContactEntity::class, MessageEntity::class, CallEntity::class, GroupEntity::class, StateEntity::class, MediaItemEntity::class, GasuriSessionEntity::class],
version = 3,
exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
abstract fun myProfileDao() : MyProfileDao
abstract fun contactsDao() : ContactsDao
abstract fun messagesDao() : MessagesDao
abstract fun callsDao() : CallsDao
abstract fun groupsDao() : GroupsDao
abstract fun statesDao() : StatesDao
abstract fun mediaDao() : MediaDao
abstract fun gasuriSessionsDao() : GasuriSessionsDao

companion object {
private val INSTANCES: MutableMap<Int, AppDatabase> = java.util.concurrent.ConcurrentHashMap()

fun getInstance(context: Context, slot: Int = 0): AppDatabase {
// Reads without the lock first, which the concurrent map allows. getOrPut inside the lock makes sure
// only one database is built per slot.
return INSTANCES[slot] ?: synchronized(this) {
INSTANCES.getOrPut(slot) {
// Slot 0 keeps the base name; slot 2 becomes "gasuri_database_2".
val name = if (slot == 0) "gasuri_database" else "gasuri_database_$slot"
// The application context keeps an Activity from being held. A schema version change drops the
// data.
Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, name)
.fallbackToDestructiveMigration(true)
.build()
}
}
}

/**
 * Cierra y libera la instancia de Room para el slot indicado.
 */
fun closeSlot(slot: Int) {
synchronized(this) {
// Does nothing if the slot is not open. The next getInstance for it builds a new database.
INSTANCES.remove(slot)?.close()
}
}
}
}
