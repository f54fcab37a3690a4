/*
 * Builds the Compose pieces for the hub's overflow menu and the settings screen: a dropdown with
 * three actions, a dialog for choosing among three ModoTema values, and helpers for settings rows
 * and section headers. Every piece colors itself from an AppThemeColors value, so it follows
 * whichever palette the caller supplies. Menu entries run the caller's action and then onDismiss,
 * so the menu closes after any choice. The theme dialog only reports the picked mode through
 * onSeleccionar, and saving the mode or closing the dialog is left to the caller.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.GroupAdd
import androidx.compose.material.icons.rounded.LightMode
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * Visibility comes entirely from expanded, which the caller owns. If onDismiss does not set that
 * state to false, the menu stays open. The group and contact callbacks default to no-ops, so those
 * items still close the menu even when no action is wired.
 */
@Composable
fun MenuPrincipalHub(
    expanded: Boolean,
    onDismiss: () -> Unit,
    onIrAjustes: () -> Unit,
    onNuevoGrupo: () -> Unit = {},
    onNuevoContacto: () -> Unit = {}
) {
    // Unlike the other composables here, the menu reads the palette itself instead of taking it as
    // a parameter.
    val theme = getAppTheme()
    // The fixed 220dp width keeps the menu the same size whatever the label lengths.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier
            .background(theme.surface)
            .width(220.dp)
    ) {
        // Each item wraps its action so the caller's callback runs first and onDismiss second.
        OpcionMenu(
            icono  = Icons.Rounded.GroupAdd,
            texto  = stringResource(R.string.nuevo_grupo),
            theme  = theme,
            onClick = { onNuevoGrupo(); onDismiss() }
        )
        OpcionMenu(
            icono  = Icons.Rounded.PersonAdd,
            texto  = stringResource(R.string.nuevo_contacto),
            theme  = theme,
            onClick = { onNuevoContacto(); onDismiss() }
        )
        // The divider separates the two creation actions from settings, and zero horizontal
        // padding lets it span the whole menu width.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
            color = theme.border
        )
        OpcionMenu(
            icono  = Icons.Rounded.Settings,
            texto  = stringResource(R.string.ajustes),
            theme  = theme,
            onClick = { onIrAjustes(); onDismiss() }
        )
    }
}

/** Diálogo para seleccionar el tema de la aplicación (Automático/Claro/Oscuro) */
@Composable
fun DialogoTema(
    modoActual: ModoTema,
    onSeleccionar: (ModoTema) -> Unit,
    onDismiss: () -> Unit,
    theme: AppThemeColors
) {
    // A back press or a tap outside calls the same onDismiss as the Cancel button, so every way
    // out of the dialog goes through one path.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .background(theme.surface, RoundedCornerShape(20.dp))
                .padding(24.dp)
        ) {
            Text(
                text = stringResource(R.string.tema_app),
                color = theme.text, fontSize = 18.sp, fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(20.dp))

            // Each row is marked selected by equality with modoActual. Because the three compared
            // values differ, at most one row is highlighted, and none is if modoActual is another
            // value.
            OpcionTema(
                icono       = Icons.Rounded.PhoneAndroid,
                titulo      = stringResource(R.string.seguir_sistema),
                descripcion = stringResource(R.string.seguir_sistema_desc),
                seleccionado = modoActual == ModoTema.SISTEMA,
                theme       = theme,
                onClick     = { onSeleccionar(ModoTema.SISTEMA) }
            )
            Spacer(Modifier.height(12.dp))
            // The light and dark rows share one description string and differ only in icon and
            // title.
            OpcionTema(
                icono       = Icons.Rounded.LightMode,
                titulo      = stringResource(R.string.siempre_claro),
                descripcion = stringResource(R.string.independiente_sistema),
                seleccionado = modoActual == ModoTema.CLARO,
                theme       = theme,
                onClick     = { onSeleccionar(ModoTema.CLARO) }
            )
            Spacer(Modifier.height(12.dp))
            OpcionTema(
                icono       = Icons.Rounded.DarkMode,
                titulo      = stringResource(R.string.siempre_oscuro),
                descripcion = stringResource(R.string.independiente_sistema),
                seleccionado = modoActual == ModoTema.OSCURO,
                theme       = theme,
                onClick     = { onSeleccionar(ModoTema.OSCURO) }
            )

            Spacer(Modifier.height(20.dp))
            // Cancel closes the dialog without calling onSeleccionar, so the current mode stays as
            // it was.
            TextButton(
                onClick  = onDismiss,
                modifier = Modifier.align(Alignment.End)
            ) {
                Text(
                    text       = stringResource(R.string.cancelar),
                    color      = theme.primary,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/** Fila seleccionable dentro del diálogo de tema */
@Composable
fun OpcionTema(
    icono: ImageVector,
    titulo: String,
    descripcion: String,
    seleccionado: Boolean,
    theme: AppThemeColors,
    onClick: () -> Unit
) {
    // Because clickable comes before background and padding, the touch area and ripple cover the
    // whole row, padding included. When selected, primary is drawn at alpha 0.1 as a tinted
    // rounded highlight.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .background(
                if (seleccionado) theme.primary.copy(.1f) else Color.Transparent,
                RoundedCornerShape(12.dp)
            )
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description; the title text carries the meaning.
        Icon(icono, null, Modifier.size(24.dp),
            tint = if (seleccionado) theme.primary else theme.textSecondary)
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column all the leftover width, which pushes the check icon to
        // the far end.
        Column(Modifier.weight(1f)) {
            Text(titulo, color = theme.text, fontSize = 15.sp,
                fontWeight = if (seleccionado) FontWeight.Bold else FontWeight.Normal)
            Text(descripcion, color = theme.textSecondary, fontSize = 12.sp)
        }
        // Unselected rows have no trailing icon, so their text column gets the extra width.
        if (seleccionado) {
            Icon(Icons.Rounded.CheckCircle, null, Modifier.size(22.dp), tint = theme.primary)
        }
    }
}

/** Fila de ajustes con icono, título, subtítulo y flecha, seguida de un divisor */
@Composable
fun TarjetaAjuste(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    theme: AppThemeColors,
    onClick: () -> Unit
) {
    // The row has no background, so only the ripple from clickable shows that it was pressed.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 4.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icono, null, Modifier.size(24.dp), tint = theme.primary)
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            Text(titulo, color = theme.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(subtitulo, color = theme.textSecondary, fontSize = 12.sp)
        }
        Icon(Icons.Rounded.ChevronRight, null, Modifier.size(20.dp), tint = theme.textSecondary)
    }
    // The divider is emitted after the Row, beside it in the caller's layout. Inside a Column,
    // every card, including the last, ends with a divider.
    HorizontalDivider(color = theme.border)
}

/** Encabezado de sección en la pantalla de ajustes */
@Composable
fun TextoSeccion(texto: String, theme: AppThemeColors) {
    // There is no padding here, so spacing around the header comes from the caller.
    Text(
        text          = texto,
        color         = theme.primary,
        fontSize      = 11.sp,
        fontWeight    = FontWeight.ExtraBold,
        letterSpacing = 1.5.sp
    )
}

/** Opción del menú desplegable del hub */
@Composable
fun OpcionMenu(icono: ImageVector, texto: String, theme: AppThemeColors, onClick: () -> Unit) {
    // onClick is passed through unchanged, so closing the menu depends on the caller adding
    // onDismiss, as MenuPrincipalHub does.
    DropdownMenuItem(
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icono, null, Modifier.size(20.dp), tint = theme.primary)
                Spacer(Modifier.width(12.dp))
                Text(texto, color = theme.text, fontSize = 15.sp)
            }
        },
        onClick = onClick
    )
}
