/*
 * Starts the profile-photo upload from the camera file's absolute path, then clears the uploading
 * flag.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState
import java.io.File

suspend fun subirFotoCamara(
    viewModel: GasuriViewModel,
    file: File,
    subiendoFoto: MutableState<Boolean>
) {
    viewModel.subirFotoPerfil(file.absolutePath)
    finalizarSubidaCamara(subiendoFoto)
}
