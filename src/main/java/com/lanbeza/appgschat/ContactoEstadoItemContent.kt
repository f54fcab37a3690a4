/*
 * Draws one entry of a lazy list of statuses posted by other people. It reads the status at the
 * given index and finds the saved contact whose phone digits match the author. It then shows
 * TarjetaEstado with that contact's name and photo and with esMio set to false. Its three click
 * handlers are cached in composer slots and rebuilt only when what they capture changes. Opening a
 * status plays it, publishes it through visorEstado and marks it seen.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart


internal class ContactoEstadoItemContent(
    private val items: List<StateEntity>,
    private val theme: AppThemeColors,
    private val viewModel: GasuriViewModel,
    private val contactos: State<List<ContactEntity>>,
    private val visorEstado: MutableState<StateEntity?>,
    private val estadoMenuOpciones: MutableState<StateEntity?>
) {
    @OptIn(androidx.compose.runtime.InternalComposeApi::class) @Composable operator fun invoke(scope: LazyItemScope, index: Int) { val composer = currentComposer; var changed = 0
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Mask 6 records whether scope changed: it is 4 if composer.changed reports a new value
        // and 2 if not. changed starts at 0, so this branch always runs.
        changed = if ((changed and 6) == 0) {
            changed or (if (composer.changed(scope)) 4 else 2)
        } else changed
        // Mask 0x30 does the same for index, so a row whose index is unchanged sets 16 and a moved
        // one sets 32.
        if ((changed and 0x30) == 0) {
            changed = changed or (if (composer.changed(index)) 32 else 16)
        }
        // When the composer reports no work, skipToGroupEnd keeps the row's previous output, and
        // the return stops before the replace group is opened.
        if (!composer.shouldExecute((changed and 0x93) != 146, changed and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(802480018, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }
        val entity = items[index]
        // Closed by endReplaceGroup below; every path past this point must reach it so the
        // composer's groups stay balanced.
        composer.startReplaceGroup(2142947378)
        sourceInformation(composer, "C*229@10565L69,230@10676L31,231@10749L46,224@10289L532:StatesScreen.kt#azzg7x")
        // Contacts are matched to the author by the last 10 digits of the phone number
        val contactoQueLoEnvio = contactos.value.firstOrNull { contacto ->
            contacto.phoneNumber.filter { caracter -> caracter.isDigit() }.takeLast(10) ==
                entity.authorId.filter { caracter -> caracter.isDigit() }.takeLast(10)
        }
        val nombreAutor = contactoQueLoEnvio?.nombre ?: entity.authorName
        // Uses the same matching rule as above, so it finds the same contact: +1 555 010 2030 and
        // 555-010-2030 both reduce to 5550102030.
        val contactoConFoto = contactos.value.firstOrNull { contacto ->
            contacto.phoneNumber.filter { caracter -> caracter.isDigit() }.takeLast(10) ==
                entity.authorId.filter { caracter -> caracter.isDigit() }.takeLast(10)
        }
        val fotoContacto = contactoConFoto?.fotoPerfil
        // Only the card sees the resolved name; the handlers below still capture the original
        // entity.
        val entityCopia = entity.copy(authorName = nombreAutor)
        // The three remember blocks read composer slots in sequence, so their order must not
        // change and none may become conditional.
        sourceInformationMarkerStart(composer, -1731962812, "CC(remember):StatesScreen.kt#9igjgp")
        // A new viewModel instance rebuilds this handler even when entity is unchanged, because
        // the lambda calls it.
        val visorChanged = composer.changed(entity) or composer.changedInstance(viewModel)
        var rememberedVisor = composer.rememberedValue()
        if (visorChanged || rememberedVisor === Composer.Companion.Empty) {
            rememberedVisor = @androidx.compose.runtime.DontMemoize {
                // Plays the status, opens it in the viewer, then marks it seen as someone else's
                // status (soyYoEsteEstado = false).
                viewModel.reproducirEstado(entity)
                visorEstado.value = entity
                viewModel.marcarEstadoComoVisto(entity.stateId, soyYoEsteEstado = false)
            }
            composer.updateRememberedValue(rememberedVisor)
        }
        val onVisor = rememberedVisor as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerStart(composer, -1731959298, "CC(remember):StatesScreen.kt#9igjgp")
        val menuChanged = composer.changed(entity)
        var rememberedMenu = composer.rememberedValue()
        if (menuChanged || rememberedMenu === Composer.Companion.Empty) {
            rememberedMenu = @androidx.compose.runtime.DontMemoize {
                estadoMenuOpciones.value = entity
            }
            composer.updateRememberedValue(rememberedMenu)
        }
        val onMenu = rememberedMenu as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerStart(composer, -1731956947, "CC(remember):StatesScreen.kt#9igjgp")
        val perfilChanged = composer.changedInstance(viewModel) or composer.changed(entity)
        var rememberedPerfil = composer.rememberedValue()
        if (perfilChanged || rememberedPerfil === Composer.Companion.Empty) {
            rememberedPerfil = @androidx.compose.runtime.DontMemoize {
                viewModel.revelarIdentidadEnEstado(entity)
            }
            composer.updateRememberedValue(rememberedPerfil)
        }
        val onPerfil = rememberedPerfil as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        TarjetaEstado(
            estado = entityCopia,
            fotoPerfil = fotoContacto,
            colores = theme,
            esMio = false,
            onClickVer = onVisor,
            onClickMenu = onMenu,
            onClickPerfil = onPerfil
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
