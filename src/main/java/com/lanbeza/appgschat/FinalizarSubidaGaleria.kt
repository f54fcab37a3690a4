/*
 * Resets the uploading flag after a gallery copy, switching to the main dispatcher so callers on
 * any dispatcher can use it.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun finalizarSubidaGaleria(subiendoFoto: MutableState<Boolean>) {
        withContext(Dispatchers.Main) {
            subiendoFoto.value = false
        }
    }
