/*
 * Copies a sender's incoming photo, name and status onto the stored contact, found by exact number
 * or else by its last ten digits; unknown senders are ignored.
 */
package com.lanbeza.appgschat

suspend fun actualizarContactoEntrante(
    from: String,
    model: GasuriViewModel,
    pFoto: String?,
    pNombre: String?,
    pEstado: String?
) {
    val senderClean = from.filter { it.isDigit() }.takeLast(10)
    var contact = model.contactsDao.getContact(from)
    // Sin coincidencia exacta se busca por los últimos diez dígitos del número
    if (contact == null) {
        contact = model.contactsDao.getContactByLastTen(senderClean)
    }
    val dueño = contact ?: return
    if (pFoto != null) {
        model.contactsDao.updateFotoPerfil(dueño.phoneNumber, pFoto)
    }
    // Null fields keep the stored values, so a name alone leaves the status unchanged.
    if (pNombre != null || pEstado != null) {
        model.contactsDao.updateNombreYEstado(
            phoneNumber = dueño.phoneNumber,
            nombre = pNombre ?: dueño.nombre,
            estadoPerfil = pEstado ?: dueño.estadoPerfil
        )
    }
}
