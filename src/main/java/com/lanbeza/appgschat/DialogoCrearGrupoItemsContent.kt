/*
 * Builds the item lambda for a lazy list of group-member candidates, reading each ParMiembro by
 * index. It shows the row as selected when its telefono is in the shared selected set and renders
 * FilaMiembroGrupo with two callbacks: one toggles that telefono in the set, the other opens a
 * share chooser with an invitation. The caller owns miembrosSeleccionados and reads the final
 * selection from it.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

fun dialogoCrearGrupoItemsContent(
    items                 : List<ParMiembro>,
    theme                 : AppThemeColors,
    context               : Context,
    miembrosSeleccionados : MutableState<Set<String>>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
                    val miembro = items[index]
                    val seleccionado = miembro.telefono in miembrosSeleccionados.value
                    FilaMiembroGrupo(
                        miembro,
                        seleccionado,
                        theme,
                        {
                            // Solo se pueden seleccionar los contactos que ya usan la app
                            if (miembro.enGasuri) {
                                // Assigning a new set makes the MutableState register the change;
                                // for example, {"600"} with row "600" selected becomes an empty
                                // set.
                                miembrosSeleccionados.value = if (seleccionado)
                                    miembrosSeleccionados.value - miembro.telefono
                                else
                                    miembrosSeleccionados.value + miembro.telefono
                            }
                        },
                        {
                            // ACTION_SEND with a plain-text type lets the chooser offer apps that
                            // accept shared text.
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(
                                    Intent.EXTRA_TEXT,
                                    "¡Te invito a unirte a Gasuri Chat! Descárgalo en: https://descargas.example"
                                )
                                putExtra(Intent.EXTRA_SUBJECT, "Invitación a Gasuri Chat")
                            }
                            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an
                            // Activity, and starting one from a non-Activity context without it
                            // throws.
                            context.startActivity(
                                Intent.createChooser(intent, "Invitar por")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    )
                }
