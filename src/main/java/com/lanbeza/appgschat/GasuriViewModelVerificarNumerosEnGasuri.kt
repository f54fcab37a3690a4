package com.lanbeza.appgschat

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Verifica qué números de [numeros] tienen cuenta en Gasuri.
 *
 * Los números en blanco se descartan; el resto se consulta en paralelo,
 * en lotes de 25.
 *
 * @return Map de número → true/false
 */
suspend fun GasuriViewModel.verificarNumerosEnGasuri(
    numeros: List<String>
): Map<String, Boolean> = coroutineScope {
    // Each batch of 25 finishes before the next starts, so at most 25 lookups run at once;
    // duplicate numbers keep the last result in the map.
    numeros.filter { it.isNotBlank() }.chunked(25).flatMap { lote ->
        lote.map { numero ->
            async { verificarNumeroEnGasuri(numero) }
        }.awaitAll()
    }.toMap()
}
