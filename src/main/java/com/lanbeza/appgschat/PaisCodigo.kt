/*
 * Immutable value whose equality and copy cover all four fields.
 */
package com.lanbeza.appgschat

data class PaisCodigo(val lada: String, val pais: String, val bandera: String, val digitosTel: Int)
