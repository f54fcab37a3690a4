package com.lanbeza.appgschat

/**
 * Sorts statuses newest first.
 */
internal class EstadoTimestampDescending : Comparator<StateEntity> {
    override fun compare(a: StateEntity, b: StateEntity): Int {
        // Arguments swapped to reverse the order.
        return compareValues(b.timestamp, a.timestamp)
    }
}
