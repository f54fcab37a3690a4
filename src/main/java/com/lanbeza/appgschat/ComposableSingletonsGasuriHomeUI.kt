/*
 * Holds the home screen's fixed icons and button text as values created once, on first access to
 * the object. The three icons are keyed composableLambdaInstance lambdas cast to
 * Function2<Composer, Int, Unit>, and the text is an ordinary RowScope lambda.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.GroupAdd
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

// Shared, keyed composable lambdas for the home screens.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsGasuriHomeUI {
  /**
   * Each icon here is white and has a null contentDescription, so accessibility services treat it
   * as decorative; the three keys differ from each other and from every key in
   * ComposableSingletonsGasuriChatUI.
   */
  internal val iconoAgregar = composableLambdaInstance(
    key = 56513453,
    tracked = false,
  ) @Composable {
    Icon(imageVector = Icons.Rounded.Add, contentDescription = null, tint = Color.White)
  } as Function2<Composer, Int, Unit>

  internal val iconoNuevoGrupo = composableLambdaInstance(
    key = 259004004,
    tracked = false,
  ) @Composable {
    Icon(imageVector = Icons.Rounded.GroupAdd, contentDescription = null, tint = Color.White)
  } as Function2<Composer, Int, Unit>

  internal val iconoNuevoContacto = composableLambdaInstance(
    key = 337125093,
    tracked = false,
  ) @Composable {
    Icon(imageVector = Icons.Rounded.PersonAdd, contentDescription = null, tint = Color.White)
  } as Function2<Composer, Int, Unit>

  /**
   * RowScope receiver: this text is intended for a row-based slot such as button content.
   */
  internal val textoBotonPublicar: @Composable RowScope.() -> Unit = {
    Text("Publicar", color = Color.White)
  }
}
