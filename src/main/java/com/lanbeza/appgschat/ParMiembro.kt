/*
 * Immutable pair of nombre and telefono; enGasuri is true when omitted.
 */
package com.lanbeza.appgschat

data class ParMiembro(val nombre: String, val telefono: String, val enGasuri: Boolean = true)
