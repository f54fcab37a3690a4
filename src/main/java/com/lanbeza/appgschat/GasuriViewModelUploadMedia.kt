/*
 * Uploads a local media file to the server's upload_media endpoint as a multipart form and returns
 * an absolute URL, or null on failure. The call runs on the IO dispatcher. It checks the file,
 * detects the MIME type from its content, then retries the upload up to maxIntentos times, waiting
 * longer before each retry.
 */
package com.lanbeza.appgschat

import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

internal suspend fun GasuriViewModel.uploadMedia(localPath: String, tipo: MensajeTipo, maxIntentos: Int): String? =
    withContext(Dispatchers.IO) {
        val file = File(localPath)
        // A missing or zero-length file returns null before any request is made.
        if (!file.exists() || file.length() == 0L) {
            Log.e("Gasuri", "uploadMedia: archivo no existe o vacío → $localPath")
            return@withContext null
        }
        Log.d("Gasuri", "uploadMedia: ${file.name} (${file.length()} B) tipo=$tipo")
        val mime = detectarMimePorContenido(file, tipo)
        Log.d("Gasuri", "uploadMedia: MIME detectado = $mime")
        // Only the upload name changes for HEIC: the file's bytes are sent unchanged and the MIME
        // type stays image/heic.
        val uploadFilename = if (mime == "image/heic") "${file.nameWithoutExtension}.jpg" else file.name
        // If maxIntentos is zero or negative, the loop never runs and the function returns null.
        repeat(maxIntentos) { intento ->
            try {
                val body = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("from_phone", miNumero)
                    .addFormDataPart("file", uploadFilename, file.asRequestBody(mime.toMediaType()))
                    .build()
                val response = uploadClient.newCall(Request.Builder().url("${GasuriViewModel.HTTP_BASE}/upload_media").post(body).build()).execute()
                // A null body becomes an empty string, so that attempt is treated as a failure.
                val bodyStr = response.body?.string() ?: ""
                Log.d("Gasuri", "uploadMedia intento ${intento + 1}: HTTP ${response.code} — $bodyStr")
                if (response.isSuccessful && bodyStr.isNotBlank()) {
                    val json = JSONObject(bodyStr)
                    // The URL comes from the first non-blank field among url, file_url and path.
                    val urlRelativa = json.optString("url", "").ifBlank { json.optString("file_url", "") }.ifBlank { json.optString("path", "") }
                    if (urlRelativa.isNotBlank()) {
                        val base = GasuriViewModel.HTTP_BASE.trimEnd('/')
                        val url = if (urlRelativa.startsWith("http")) urlRelativa else "$base$urlRelativa"
                        Log.d("Gasuri", "uploadMedia: OK → $url")
                        return@withContext url
                    } else {
                        Log.w("Gasuri", "uploadMedia: respuesta sin URL reconocida — $bodyStr")
                    }
                } else {
                    Log.e("Gasuri", "uploadMedia intento ${intento + 1}: fallo HTTP ${response.code}")
                }
            } catch (e: Exception) {
                Log.e("Gasuri", "uploadMedia intento ${intento + 1} excepción: ${e.message}")
            }
            // The wait grows linearly and is skipped after the last attempt: with maxIntentos=3
            // the waits are 3 s and then 6 s.
            if (intento < maxIntentos - 1) delay((intento + 1) * 3000L)
        }
        Log.e("Gasuri", "uploadMedia: falló tras $maxIntentos intentos → $localPath")
        null
    }
