/*
 * Sets the camera uploading flag back to false on the main dispatcher, whichever dispatcher the
 * caller runs on.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun finalizarSubidaCamara(subiendoFoto: MutableState<Boolean>) {
        withContext(Dispatchers.Main) {
            subiendoFoto.value = false
        }
    }
