/*
 * Announces the local contacts' phone numbers to the server in one comma-joined packet.
 */
package com.lanbeza.appgschat

import org.json.JSONObject

suspend fun GasuriViewModel.announceContacts() {
    val myContacts = contactos.value.map { it.phoneNumber }
    // Skipped entirely when there are no contacts.
    if (myContacts.isNotEmpty()) {
        sendPacket(JSONObject().apply {
            put("type", "contact_announce")
            put("from", miNumero)
            put("contacts", myContacts.joinToString(","))
        })
    }
}
