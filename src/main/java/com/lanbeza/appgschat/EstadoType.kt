/*
 * The four content kinds a status item can hold.
 */
package com.lanbeza.appgschat

enum class EstadoType { TEXT, IMAGE, VIDEO, AUDIO }
