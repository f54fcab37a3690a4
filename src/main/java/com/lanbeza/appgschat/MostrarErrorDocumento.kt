package com.lanbeza.appgschat

import android.content.Context
import android.widget.Toast

/**
 * Shows a short toast saying the chosen file could not be loaded.
 */
fun mostrarErrorDocumento(context: Context) {
    Toast.makeText(context, "No se pudo cargar el archivo", Toast.LENGTH_SHORT).show()
}
