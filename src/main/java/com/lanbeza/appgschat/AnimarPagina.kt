/*
 * Scrolls the given pager to a page index with animation, suspending until the scroll ends.
 */
package com.lanbeza.appgschat

suspend fun animarPagina(estadoPager: androidx.compose.foundation.pager.PagerState, indice: Int) {
    estadoPager.animateScrollToPage(indice)
}
