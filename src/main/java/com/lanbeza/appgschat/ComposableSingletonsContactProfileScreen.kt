/*
 * Holds fixed composable lambdas for the contact profile screen: two icons, three button labels
 * and one empty slot. Because each is a val on an object, callers reuse the same lambda instance
 * on every recomposition.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsContactProfileScreen {
  /**
   * Uses a null contentDescription, so accessibility services skip the icon. It has the same size
   * and tint as iconoReportar.
   */
  val iconoBloquear: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Block, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color(0xFFE53935))
    }

  /**
   * The RowScope receiver lets this be passed as a Row-based content slot. The label resolves from
   * string resources at composition time, so it follows the current locale.
   */
  val textoBotonBloquear: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.bloquear), color = Color.White, fontWeight = FontWeight.Bold)
    }

  val iconoReportar: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Flag, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color(0xFFE53935))
    }

  /**
   * Emits nothing, for a slot that needs a composable but should show no content.
   */
  val botonVacio: @Composable () -> Unit = {
    }

  /**
   * Uses the same white bold style as textoBotonBloquear and textoBotonEntendido.
   */
  val textoBotonEnviarReporte: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.enviar_reporte), color = Color.White, fontWeight = FontWeight.Bold)
    }

  val textoBotonEntendido: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.entendido), color = Color.White, fontWeight = FontWeight.Bold)
    }
}
