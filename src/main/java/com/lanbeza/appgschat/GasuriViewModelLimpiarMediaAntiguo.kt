/*
 * Deletes media stored before a cutoff some days back, then recalculates storage use.
 */
package com.lanbeza.appgschat

internal suspend fun GasuriViewModel.limpiarMediaAntiguoCoroutine(diasAtras: Int) {
    // For 7 days the cutoff is 604,800,000 ms before now.
    val corteMs = System.currentTimeMillis() - diasAtras * 24 * 60 * 60 * 1000L
    mediaDao.deleteOldMedia(corteMs)
    calcularAlmacenamiento()
}
