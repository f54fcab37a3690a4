package com.lanbeza.appgschat

/** Tema de la app: el del sistema, siempre claro o siempre oscuro. */
enum class ModoTema { SISTEMA, CLARO, OSCURO }
