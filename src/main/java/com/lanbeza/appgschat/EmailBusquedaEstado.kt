/*
 * Four states of an email lookup; only Encontrado carries a name and phone.
 */
package com.lanbeza.appgschat

sealed class EmailBusquedaEstado {
    object Idle : EmailBusquedaEstado()
    object NoEncontrado : EmailBusquedaEstado()
    data class Encontrado(val nombre: String, val telefono: String) : EmailBusquedaEstado()
    object Buscando : EmailBusquedaEstado()
}
