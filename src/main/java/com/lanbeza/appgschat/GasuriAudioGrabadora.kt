/*
 * Records microphone audio into AAC-in-MPEG-4 files under the app's private audios folder and
 * reads the current peak amplitude for live metering. iniciarGrabacion opens one MediaRecorder and
 * remembers its target file. detenerGrabacion or cancelarGrabacion must follow it to release the
 * recorder: the first returns the file, the second deletes it. recorder and archivoActual are the
 * shared state.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Grabadora de audio con lectura de amplitud en tiempo real.
 */
class GasuriAudioGrabadora(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var archivoActual: File? = null

    companion object {
        const val LIMITE_SEGUNDOS = 120 // 2 minutos máximo
    }

    fun iniciarGrabacion(): File? {
        return try {
            val carpeta = File(context.filesDir, "audios")
            if (!carpeta.exists()) carpeta.mkdirs()
            // Names have second precision, so two starts within one second target the same file.
            val nombre = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val archivo = File(carpeta, "audio_$nombre.m4a")
            archivoActual = archivo
            // The Context constructor exists only from Android 12 (API 31); older versions use the
            // deprecated no-argument one.
            recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(context)
            } else {
                @Suppress("DEPRECATION") MediaRecorder()
            }
            recorder!!.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(128000)
                setOutputFile(archivo.absolutePath)
                prepare()
                start()
            }
            archivo
        } catch (e: Exception) {
            e.printStackTrace()
            // Releases a half-configured recorder so a failed prepare or start leaves the
            // microphone free.
            recorder?.release()
            recorder = null
            archivoActual = null
            null
        }
    }

    fun detenerGrabacion(): File? {
        return try {
            recorder?.apply { stop(); release() }
            recorder = null
            archivoActual
        } catch (e: Exception) {
            // stop throws when no valid audio was captured; the recorder is still released and
            // null replaces the file.
            recorder?.release()
            recorder = null
            null
        }
    }

    fun cancelarGrabacion() {
        try {
            recorder?.apply { stop(); release() }
        } catch (_: Exception) { recorder?.release() }
        recorder = null
        // The partial file is deleted whether or not stop succeeded.
        archivoActual?.delete()
        archivoActual = null
    }

    fun obtenerAmplitud(): Int {
        // Peak amplitude since the previous call, or 0 when idle or when the read fails.
        return try { recorder?.maxAmplitude ?: 0 } catch (_: Exception) { 0 }
    }
}
