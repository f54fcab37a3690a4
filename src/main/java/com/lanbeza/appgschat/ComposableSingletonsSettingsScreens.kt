/*
 * Supplies fixed content lambdas for settings screens: a clean-up button body and two delete
 * icons. Keeping them as object values means each slot receives one shared instance. The two icon
 * lambdas share the same icon and tint, so only their size differs.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CleaningServices
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsSettingsScreens {

    /**
     * The icon, 8 dp gap and label line up in the button's RowScope. The label text comes from
     * R.string.limpiar_30, resolved at composition. The icon has no content description.
     */
    internal val contenidoBotonLimpiar: @Composable (androidx.compose.foundation.layout.RowScope.() -> Unit) = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Rounded.CleaningServices,
            contentDescription = null,
            tint = Color.White,
            modifier = Modifier
        )
        Spacer(
            modifier = Modifier.width(8.dp)
        )
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.limpiar_30),
            color = Color.White,
            modifier = Modifier
        )
    }

    /**
     * Modifier.size fixes both width and height at 32 dp, replacing the icon's default size.
     */
    internal val iconoEliminar: @Composable (() -> Unit) = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Rounded.Delete,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = Color(0xFFE53935)
        )
    }

    /**
     * Same icon and tint as the 32 dp lambda, only at 20 dp. Changing the delete tint means
     * editing both lambdas.
     */
    internal val iconoEliminarPequeno: @Composable (() -> Unit) = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Rounded.Delete,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color(0xFFE53935)
        )
    }
}
