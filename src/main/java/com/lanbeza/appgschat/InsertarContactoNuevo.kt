/*
 * Saves a new contact for a number, using the number itself as its display name.
 */
package com.lanbeza.appgschat

suspend fun insertarContactoNuevo(model: GasuriViewModel, phoneNumber: String) {
    val newContact = ContactEntity(
        phoneNumber = phoneNumber,
        nombre = phoneNumber
    )
    model.contactsDao.insertContact(newContact)
}
