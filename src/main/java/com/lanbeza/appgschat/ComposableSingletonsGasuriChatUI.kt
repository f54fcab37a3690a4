/*
 * Holds fixed pieces of chat-screen UI as values built once, on first access to the object, so
 * every composable that takes one as slot content reuses the same lambda instance instead of
 * creating a new one on each recomposition. Most entries wrap their content in
 * composableLambdaInstance with a distinct key and cast it to a plain function type. The two
 * button texts are ordinary lambdas with a RowScope receiver. None of them reads state, so each
 * draws the same thing every time.
 */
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
   * Each key must stay unique within this object, since Compose uses it to match the lambda
   * across recompositions; tracked = false means it is not recorded for recomposition tracking.
   */
  internal val textoBotonGuardar: @Composable RowScope.() -> Unit = {
    Text("Guardar", color = Color.White)
  }

  internal val etiquetaNombre = composableLambdaInstance(
    key = 1459090667,
    tracked = false,
  ) @Composable {
    Text("Nombre")
  } as Function2<Composer, Int, Unit>

  /**
   * Draws exactly what textoBotonGuardar draws, but it is a separate instance of its own.
   */
  internal val textoBotonGuardarSegundo: @Composable RowScope.() -> Unit = {
    Text("Guardar", color = Color.White)
  }

  internal val etiquetaNombreGrupo = composableLambdaInstance(
    key = 565155756,
    tracked = false,
  ) @Composable {
    Text("Nombre del grupo")
  } as @Composable () -> Unit

  internal val etiquetaDescripcion = composableLambdaInstance(
    key = 2044441813,
    tracked = false,
  ) @Composable {
    Text("Descripción (opcional)")
  } as @Composable () -> Unit

  /**
   * The body is empty, so passing this as slot content takes the slot but draws nothing; the other
   * contenidoVacio entries behave the same way and differ only in key.
   */
  internal val contenidoVacio = composableLambdaInstance(
    key = 304260132,
    tracked = false,
  ) @Composable {
  } as Function2<Composer, Int, Unit>

  internal val contenidoVacioSegundo = composableLambdaInstance(
    key = -345443398,
    tracked = false,
  ) @Composable {
  } as Function2<Composer, Int, Unit>

  internal val textoBotonAgregar: @Composable RowScope.() -> Unit = {
    Text("Agregar", color = Color.White, fontSize = 12.sp)
  }

  internal val contenidoVacioTercero = composableLambdaInstance(
    key = -1239378309,
    tracked = false,
  ) @Composable {
  } as Function2<Composer, Int, Unit>

  /**
   * A null contentDescription makes accessibility services treat the star as decorative; both
   * member icons use the same 18.dp size and differ only in image and tint.
   */
  internal val iconoHacerAdmin = composableLambdaInstance(
    key = -1704073885,
    tracked = false,
  ) @Composable {
    Icon(
      imageVector = Icons.Rounded.Star,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
      tint = Color(0xFFFFC107),
    )
  } as @Composable () -> Unit

  internal val iconoEliminarMiembro = composableLambdaInstance(
    key = 1984381640,
    tracked = false,
  ) @Composable {
    Icon(
      imageVector = Icons.Rounded.Close,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
      tint = Color(0xFFE53935),
    )
  } as @Composable () -> Unit

  internal val contenidoVacioCuarto = composableLambdaInstance(
    key = 1613702250,
    tracked = false,
  ) @Composable {
  } as Function2<Composer, Int, Unit>
}
