package com.lanbeza.appgschat

/** Verifica si un número está registrado en Gasuri; ante error busca en contactos y sesiones locales */
internal suspend fun GasuriViewModel.verificarNumeroEnGasuri(numero: String): Pair<String, Boolean> {
    val resultado = try {
        verificarNumeroRegistrado(numero)
    } catch (_: Exception) {
        VerificacionResult.ERROR
    }
    return when (resultado) {
        VerificacionResult.REGISTRADO -> Pair(numero, true)
        VerificacionResult.NO_REGISTRADO -> Pair(numero, false)
        // On ERROR the answer falls back to local contacts and sessions, so a network failure
        // reports false unless the number is known locally.
        VerificacionResult.ERROR -> {
            val enContactos = contactos.value.any { mismoNumeroTelefono(numero, it.phoneNumber) }
            val enSesiones = _humanSessions.value.any { mismoNumeroTelefono(numero, it.id) }
            Pair(numero, enContactos || enSesiones)
        }
    }
}
