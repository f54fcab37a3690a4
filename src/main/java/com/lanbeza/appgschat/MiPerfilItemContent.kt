/*
 * Draws one entry of a lazy list of the user's own statuses. It reads the status at the given
 * index and takes the photo from the stored profile. It then shows TarjetaEstado with esMio set to
 * true and the status unchanged. Its three click handlers are held in composer slots and rebuilt
 * only when what they capture changes. Opening a status here just publishes it through
 * visorEstado, without playing it or marking it seen.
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


internal class MiPerfilItemContent(
    private val items: List<StateEntity>,
    private val theme: AppThemeColors,
    private val viewModel: GasuriViewModel,
    private val miPerfil: State<MyProfileEntity?>,
    private val visorEstado: MutableState<StateEntity?>,
    private val estadoMenuOpciones: MutableState<StateEntity?>
) {
    @OptIn(androidx.compose.runtime.InternalComposeApi::class) @Composable operator fun invoke(scope: LazyItemScope, index: Int) { val composer = currentComposer; var changed = 0
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        changed = if ((changed and 6) == 0) {
            changed or (if (composer.changed(scope)) 4 else 2)
        } else changed
        if ((changed and 0x30) == 0) {
            changed = changed or (if (composer.changed(index)) 32 else 16)
        }
        // If the composer says this row can be skipped, its previous output is kept and nothing
        // below runs.
        if (!composer.shouldExecute((changed and 0x93) != 146, changed and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(802480018, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }
        // An index outside items throws IndexOutOfBoundsException.
        val entity = items[index]
        composer.startReplaceGroup(-792918490)
        sourceInformation(composer, "C*249@11619L24,250@11685L31,251@11758L46,244@11361L469:StatesScreen.kt#azzg7x")
        // This is null when miPerfil holds null, and then the card gets no photo.
        val fotoPerfil = miPerfil.value?.fotoPerfil
        // These three remember blocks read composer slots in order, so they must keep their
        // sequence across recompositions.
        sourceInformationMarkerStart(composer, 944261120, "CC(remember):StatesScreen.kt#9igjgp")
        // Only entity is checked because this handler touches no view model, just the visorEstado
        // field.
        val visorChanged = composer.changed(entity)
        var rememberedVisor = composer.rememberedValue()
        if (visorChanged || rememberedVisor === Composer.Companion.Empty) {
            rememberedVisor = @androidx.compose.runtime.DontMemoize {
                visorEstado.value = entity
            }
            composer.updateRememberedValue(rememberedVisor)
        }
        val onVisor = rememberedVisor as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerStart(composer, 944263239, "CC(remember):StatesScreen.kt#9igjgp")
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
        sourceInformationMarkerStart(composer, 944265590, "CC(remember):StatesScreen.kt#9igjgp")
        // viewModel is compared by instance, so a new view model object rebuilds this handler even
        // if entity is unchanged.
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
            estado = entity,
            fotoPerfil = fotoPerfil,
            colores = theme,
            esMio = true,
            onClickVer = onVisor,
            onClickMenu = onMenu,
            onClickPerfil = onPerfil
        )
        // Closes the group opened by startReplaceGroup. The early return above happens before that
        // group is opened, so the pair stays balanced.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
