/*
 * Returns the names of the device's accounts of type com.google, or an empty list if the lookup
 * throws.
 */
package com.lanbeza.appgschat

import android.accounts.AccountManager
import android.content.Context

suspend fun obtenerCuentasGoogle(context: Context): List<String> {
    return try {
        val accountManager = AccountManager.get(context)
        val accounts = accountManager.getAccountsByType("com.google")
        accounts.map { it.name }
    } catch (_: Exception) {
        emptyList()
    }
}
