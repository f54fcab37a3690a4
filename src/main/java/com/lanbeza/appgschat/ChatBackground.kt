/*
 * Enumerates chat background options, each with a Spanish display label; NONE stands for no
 * background, and declaration order sets each constant's ordinal.
 */
package com.lanbeza.appgschat

enum class ChatBackground(val label: String) {

    // ── Sin fondo ──────────────────────────────────────────────────────────
    NONE("Sin fondo"),

    OCEAN("Océano profundo"),
    VIOLET("Violeta medianoche"),
    FOREST("Bosque"),

    SUNSET("Atardecer")      ,
    GRAPHITE("Grafito")      ,
    SAKURA("Sakura")         ,
    AURORA("Aurora boreal")  ,

    // ── Personalizado ──────────────────────────────────────────────────────
    CUSTOM("Personalizado")  ,
}
