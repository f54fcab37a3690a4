/*
 * Keeps the fixed content pieces of the group screens as object-level lambdas, so each slot gets
 * one shared instance instead of a new lambda per call. Each value is typed for a specific
 * receiver, RowScope, LazyItemScope or none. The caller must pass it to a slot that provides that
 * receiver.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.GroupAdd
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsGroupsScreen {

    /**
     * Inside a button's RowScope, the icon, the 8 dp spacer and the bold label are laid out left
     * to right. The icon has a null contentDescription, so the label carries the meaning.
     */
    internal val contenidoBotonCrearGrupo: @Composable (androidx.compose.foundation.layout.RowScope.() -> Unit) = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Rounded.GroupAdd,
            contentDescription = null,
            tint = Color.White,
            modifier = Modifier
        )
        Spacer(
            modifier = Modifier.width(8.dp)
        )
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.crear_grupo),
            color = Color.White,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    }

    /**
     * The LazyItemScope receiver means this spacer can only be passed where lazy list item content
     * is expected.
     */
    internal val espacioEntreSecciones: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(
            modifier = Modifier.height(8.dp)
        )
    }

    /**
     * This label and the description label below use literal text rather than stringResource, so
     * they do not change with locale resources.
     */
    internal val textoBotonCancelar: @Composable (androidx.compose.foundation.layout.RowScope.() -> Unit) = {
        androidx.compose.material3.Text(
            text = "Cancelar",
            modifier = Modifier
        )
    }

    internal val etiquetaDescripcionGrupo: @Composable (() -> Unit) = {
        androidx.compose.material3.Text(
            text = "Descripción del grupo",
            modifier = Modifier
        )
    }

    /**
     * stringResource must be called during composition, so this lambda only works when invoked as
     * composable content.
     */
    internal val etiquetaNombreGrupo: @Composable (() -> Unit) = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.nombre_grupo),
            modifier = Modifier
        )
    }
}
