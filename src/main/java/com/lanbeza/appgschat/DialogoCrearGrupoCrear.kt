package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

/**
 * Crea el grupo con el nombre, los miembros y la foto elegidos y notifica su id.
 */
fun dialogoCrearGrupoCrear(
    viewModel              : GasuriViewModel,
    groupId                : String,
    miembrosParaGrupo      : List<ContactEntity>,
    onGrupoCreado          : (String) -> Unit,
    nombreGrupo            : MutableState<String>,
    fotoGrupoLocalPath     : MutableState<String>,
) {
    // The group is created before the callback fires, and the state values are read once, at call
    // time.
    viewModel.crearGrupo(
        groupId,
        nombreGrupo.value,
        miembrosParaGrupo,
        fotoGrupoLocalPath.value
    )
    // The same groupId passed to crearGrupo is the one reported back to the caller.
    onGrupoCreado(groupId)
}
