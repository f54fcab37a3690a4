package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

/**
 * Orders Pair items whose second value is a member id: ids marked true in gasuriVerifAgenda come
 * first.
 */
class MemberSortComparator<T>(
    private val gasuriVerifAgenda: MutableState<Map<String, Boolean>>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aId = (a as Pair<*, *>).second as String
        val bId = (b as Pair<*, *>).second as String
        // Arguments are swapped so true sorts before false; missing ids count as false and tie.
        return compareValues(gasuriVerifAgenda.value[bId] == true, gasuriVerifAgenda.value[aId] == true)
    }
}
