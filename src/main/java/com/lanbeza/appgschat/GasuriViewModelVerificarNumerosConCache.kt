/*
 * Returns the registration status of several numbers on the IO dispatcher, reading hits from
 * _agendaVerifCache. Misses are sent in one batch to verificarNumerosEnGasuri, and each result is
 * stored back in the cache.
 */
package com.lanbeza.appgschat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Verifica registro de múltiples números, usando caché para números ya verificados */
internal suspend fun GasuriViewModel.verificarNumerosConCache(numeros: List<String>): Map<String, Boolean> =
    withContext(Dispatchers.IO) {
        val resultado = mutableMapOf<String, Boolean>()
        val faltantes = mutableListOf<String>()
        for (n in numeros) {
            // The cache key is the last ten digits, so "+52 55 1234 5678" and "5512345678" share
            // the key "5512345678".
            val key = n.filter { it.isDigit() }.takeLast(10)
            val cached = _agendaVerifCache[key]
            if (cached != null) resultado[n] = cached else faltantes += n
        }
        // If every number is cached, no remote call is made.
        if (faltantes.isEmpty()) return@withContext resultado
        val nuevos = verificarNumerosEnGasuri(faltantes)
        for ((numero, registrado) in nuevos) {
            val key = numero.filter { it.isDigit() }.takeLast(10)
            _agendaVerifCache[key] = registrado
            resultado[numero] = registrado
        }
        resultado
    }
