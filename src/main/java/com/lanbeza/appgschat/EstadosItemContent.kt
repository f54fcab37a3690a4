/*
 * Renders one author bubble in a lazy list, picking the author key by index and their states from
 * porAutor. The author is matched to a contact by the last ten digits of both numbers; the name
 * falls back from contact, to the first state's author name, to the raw key. Tapping opens the
 * viewer and marks that author's states seen.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

class EstadosItemContent(
    private val items: List<String>,
    private val porAutor: Map<String, List<StateEntity>>,
    private val theme: AppThemeColors,
    private val viewModel: GasuriViewModel,
    private val contactos: State<List<ContactEntity>>,
    private val visorEstado: MutableState<StateEntity?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val autor = items[index]
        val lista = porAutor[autor].orEmpty()
        // Se comparan los últimos 10 dígitos del número
        val clave = autor.filter { it.isDigit() }.takeLast(10)
        val contacto =
            contactos.value.find { c ->
                c.phoneNumber.filter { it.isDigit() }.takeLast(10) == clave
            }
        val nombre = contacto?.nombre ?: lista.firstOrNull()?.authorName ?: autor
        val foto = contacto?.fotoPerfil
        // True when at least one state is unseen; false for an empty list.
        val noVistos = lista.any { !it.isSeen }
        BurbujaAutor(
            nombre = nombre,
            photoUrl = foto,
            tieneNoVistos = noVistos,
            cantidad = lista.size,
            theme = theme,
            onClick =
                remember(lista, viewModel) {
                    EstadosMarcarTodosVistos(lista, visorEstado, viewModel)
                },
        )
    }
}
