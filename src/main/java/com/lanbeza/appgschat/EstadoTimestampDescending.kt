package com.lanbeza.appgschat

import java.util.Comparator

/**
 * Sorts statuses newest first; any non-StateEntity element throws ClassCastException.
 */
internal class EstadoTimestampDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        a as StateEntity
        b as StateEntity
        // Arguments swapped to reverse the order; compareValues puts a null timestamp first.
        return kotlin.comparisons.compareValues(b.timestamp, a.timestamp)
    }
}
