/*
 * A callback that opens the system share chooser with the invitation as a plain-text message.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.content.Intent

class CompartirInvitacion(
    private val context: Context,
    private val strInvitarMsg: String,
) : () -> Unit {
    override fun invoke() {
        val intentInvitar = Intent(Intent.ACTION_SEND).also {
            it.type = "text/plain"
            it.putExtra(Intent.EXTRA_TEXT, strInvitarMsg)
        }
        // Passing a null title leaves the chooser with its default title.
        context.startActivity(Intent.createChooser(intentInvitar, null))
    }
}
