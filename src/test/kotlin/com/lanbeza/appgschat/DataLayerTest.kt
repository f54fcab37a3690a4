/*
 * Calls AppDatabase's Room DAOs directly, with no phone or server. It covers message order and
 * chat previews, group members and admin flags, contact updates, old-media cleanup and separate
 * databases per slot. Slot 0 is opened when the test instance is built and slot 1 only by the last
 * test; both are closed through closeSlot after every test. Each test runs its suspending DAO
 * calls inside runBlocking.
 */
package com.lanbeza.appgschat

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Room layer, opened per profile slot exactly as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Opened with slot 0 for each test instance; most tests use only this database.
     */
    private val db = AppDatabase.getInstance(context, 0)

    @After
    fun cerrar() {
        AppDatabase.closeSlot(0)
        AppDatabase.closeSlot(1)
    }

    /**
     * Builds a message from sender 5551 in the given chat, unread and from FRIEND unless stated,
     * with "texto " plus the id as its content.
     */
    private fun msg(id: String, chat: String, ts: Long, role: SenderRole = SenderRole.FRIEND, leido: Boolean = false) =
        MessageEntity(id, chat, "5551", role.name, "texto $id", ts, isRead = leido)

    @Test
    fun mensajesEnOrdenYResumenDeChats() = runBlocking {
        val dao = db.messagesDao()
        // Inserted out of time order, so the returned order must come from the timestamps.
        dao.insertMessage(msg("m3", "A", 300, SenderRole.USER))
        dao.insertMessage(msg("m1", "A", 100))
        dao.insertMessage(msg("m2", "A", 200, leido = true))
        dao.insertMessage(msg("b1", "B", 150))
        assertEquals(listOf("m1", "m2", "m3"), dao.getMessagesForChat("A").first().map { it.messageId })

        // Latest message per chat; only unread messages not sent by the user count.
        val previews = dao.getChatPreviews().first().associateBy { it.chatId }
        // For chat A the latest message is m3 at 300; the unread count is 1 because m3 is the
        // user's own and m2 is read, which leaves only m1.
        assertEquals(ChatPreview("A", "texto m3", 300, 1), previews["A"])
        // B's single unread FRIEND message counts as 1.
        assertEquals(1, previews["B"]!!.unreadCount)
    }

    @Test
    fun grupoConMiembros() = runBlocking {
        val dao = db.groupsDao()
        dao.insertGroup(GroupEntity(groupId = "g1", nombre = "Familia", adminId = "5551"))
        dao.insertMember(GroupMemberEntity(groupId = "g1", memberId = "5551", memberName = "Ana"))
        dao.insertMember(GroupMemberEntity(groupId = "g1", memberId = "5552", memberName = "Luis"))
        // Luis is made admin before Ana is removed, leaving one member, and that member is admin.
        dao.setAdmin("g1", "5552", true)
        dao.deleteMember("g1", "5551")
        val miembros = dao.getMembers("g1").first()
        assertEquals(listOf("5552" to true), miembros.map { it.memberId to it.isAdmin })

        // Deleting the group takes its members with it.
        dao.deleteGroup("g1")
        assertNull(dao.getGroup("g1"))
        assertTrue(dao.getMembersList("g1").isEmpty())
    }

    @Test
    fun contactoSeActualiza() = runBlocking {
        val dao = db.contactsDao()
        dao.insertContact(ContactEntity(phoneNumber = "5553", nombre = "5553", fotoPerfil = "f.jpg"))
        dao.updateNombreYEstado(phoneNumber = "5553", nombre = "Eva", estadoPerfil = "Ocupada")
        // Setting the photo to null must clear the earlier f.jpg.
        dao.updateFotoPerfil("5553", null)
        val c = dao.getContact("5553")!!
        assertEquals(Triple("Eva", "Ocupada", null), Triple(c.nombre, c.estadoPerfil, c.fotoPerfil))
    }

    @Test
    fun limpiezaDeMediosRespetaDocumentosYRecientes() = runBlocking {
        val dao = db.mediaDao()
        fun media(id: String, type: String, ts: Long) = MediaItemEntity(id, "A", "5551", "/m/$id", type, id, 10, ts)
        dao.insertMedia(media("viejo", "IMAGE", 100))
        dao.insertMedia(media("doc", "DOCUMENT", 100))
        dao.insertMedia(media("nuevo", "IMAGE", 900))
        // With cutoff 500, "viejo" (IMAGE, 100) goes, "doc" stays despite its age because it is a
        // DOCUMENT, and "nuevo" (900) stays.
        dao.deleteOldMedia(500)
        assertEquals(setOf("doc", "nuevo"), dao.getMediaByChat("A").first().map { it.mediaId }.toSet())
    }

    @Test
    fun cadaSlotTieneSuPropiaBase() = runBlocking {
        db.contactsDao().insertContact(ContactEntity(phoneNumber = "5554", nombre = "Sol"))
        // A second slot opened on the same context must not see slot 0's contact.
        val slot1 = AppDatabase.getInstance(context, 1)
        assertNull(slot1.contactsDao().getContact("5554"))
        // Slot 1's database file is named gasuri_database_1.
        assertTrue(context.getDatabasePath("gasuri_database_1").exists())
    }
}
