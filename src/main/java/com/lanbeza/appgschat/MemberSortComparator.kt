package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

/**
 * Orders address-book (name, number) pairs: numbers marked true in gasuriVerifAgenda come first.
 */
class MemberSortComparator(
    private val gasuriVerifAgenda: MutableState<Map<String, Boolean>>
) : Comparator<Pair<String, String>> {
    override fun compare(a: Pair<String, String>, b: Pair<String, String>): Int {
        val aId = a.second
        val bId = b.second
        // Arguments are swapped so true sorts before false; missing ids count as false and tie.
        return compareValues(gasuriVerifAgenda.value[bId] == true, gasuriVerifAgenda.value[aId] == true)
    }
}
