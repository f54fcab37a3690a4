package com.lanbeza.appgschat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, keyed composable lambdas for the chat screens.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsGasuriChatUI {
  /**
   * Each key must stay equal to the number in its property name and unique within this object,
   * since Compose uses it to match the lambda across recompositions; tracked = false means it is
   * not recorded for recomposition tracking.
   */
  internal val `lambda$153403184`: @Composable RowScope.() -> Unit = {
    Text("Guardar", color = Color.White)
  }

  /**
   * Content-only label taking no scope, so it is cast to Function2 rather than Function3.
   */
  internal val `lambda$1459090667` = composableLambdaInstance(
    key = 1459090667,
    tracked = false,
  ) @Composable {
    Text("Nombre")
  } as Function2<Composer, Int, Unit>

  /**
   * A key that is negative is written with an underscore in the name in place of the minus sign.
   */
  internal val `lambda$_740531727`: @Composable RowScope.() -> Unit = {
    Text("Guardar", color = Color.White)
  }

  internal val `lambda$565155756` = composableLambdaInstance(
    key = 565155756,
    tracked = false,
  ) @Composable {
    Text("Nombre del grupo")
  } as @Composable () -> Unit

  internal val `lambda$2044441813` = composableLambdaInstance(
    key = 2044441813,
    tracked = false,
  ) @Composable {
    Text("Descripción (opcional)")
  } as @Composable () -> Unit

  /**
   * Empty body: a slot that deliberately renders nothing while the parameter still needs a
   * non-null composable.
   */
  internal val `lambda$304260132` = composableLambdaInstance(
    key = 304260132,
    tracked = false,
  ) @Composable {
  } as Function2<Composer, Int, Unit>

  internal val `lambda$_345443398` = composableLambdaInstance(
    key = -345443398,
    tracked = false,
  ) @Composable {
  } as Function2<Composer, Int, Unit>

  internal val `lambda$_85449343`: @Composable RowScope.() -> Unit = {
    Text("Agregar", color = Color.White, fontSize = 12.sp)
  }

  internal val `lambda$_1239378309` = composableLambdaInstance(
    key = -1239378309,
    tracked = false,
  ) @Composable {
  } as Function2<Composer, Int, Unit>

  internal val `lambda$_1704073885` = composableLambdaInstance(
    key = -1704073885,
    tracked = false,
  ) @Composable {
    // contentDescription is null, so screen readers skip this icon; the amber tint is fixed and
    // ignores the theme.
    Icon(
      imageVector = Icons.Rounded.Star,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
      tint = Color(0xFFFFC107),
    )
  } as @Composable () -> Unit

  internal val `lambda$1984381640` = composableLambdaInstance(
    key = 1984381640,
    tracked = false,
  ) @Composable {
    // Same 18 dp size as the star icon so the two line up when shown together.
    Icon(
      imageVector = Icons.Rounded.Close,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
      tint = Color(0xFFE53935),
    )
  } as @Composable () -> Unit

  internal val `lambda$1613702250` = composableLambdaInstance(
    key = 1613702250,
    tracked = false,
  ) @Composable {
  } as Function2<Composer, Int, Unit>
}
