/*
 * Three-way result in which ERROR stays separate from NO_REGISTRADO instead of being folded into
 * it.
 */
package com.lanbeza.appgschat

enum class VerificacionResult {
    REGISTRADO,
    NO_REGISTRADO,
    ERROR
}
