/*
 * Uploads a group photo as image media and returns uploadMedia's nullable result.
 */
package com.lanbeza.appgschat

suspend fun GasuriViewModel.uploadGroupPhoto(fotoPath: String): String? = uploadMedia(fotoPath, MensajeTipo.IMAGEN)
