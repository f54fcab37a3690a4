package com.lanbeza.appgschat

import android.content.Context
import android.content.SharedPreferences

/**
 * Guarda os números de telefone deste aparelho e o slot ativo nas preferências compartilhadas.
 */
class SessionManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("AuroraSession", Context.MODE_PRIVATE)

    // Número do Titular
    fun savePhoneNumber(phone: String) {
        // apply() writes asynchronously, so the call does not report whether the write succeeded.
        prefs.edit().putString("PHONE_NUMBER", phone).apply()
    }

    fun getPhoneNumber(): String? {
        return prefs.getString("PHONE_NUMBER", null)
    }

    // Número do 2º Chip
    fun savePhoneNumber2(phone: String) {
        prefs.edit().putString("PHONE_NUMBER_2", phone).apply()
    }

    fun getPhoneNumber2(): String? {
        return prefs.getString("PHONE_NUMBER_2", null)
    }

    fun removePhoneNumber2() {
        prefs.edit().remove("PHONE_NUMBER_2").apply()
    }

    // Slot ativo da interface (index 0 = Principal, 1 = 2º Chip)
    fun saveActiveSlot(slot: Int) {
        prefs.edit().putInt("ACTIVE_SLOT", slot).apply()
    }

    fun getActiveSlot(): Int {
        // Falls back to slot 0 when no slot was saved or after clearSession.
        return prefs.getInt("ACTIVE_SLOT", 0)
    }

    fun clearSession() {
        // Also resets the active slot, since everything in this file is removed.
        prefs.edit().clear().apply()
    }
    fun clearSlot(slot: Int) {
        // Any slot other than 0 clears the second chip's number, so an out-of-range slot is
        // treated as slot 1.
        if (slot == 0) prefs.edit().remove("PHONE_NUMBER").apply()
        else prefs.edit().remove("PHONE_NUMBER_2").apply()
    }
}
