/*
 * Evicts from the head on add, so with a maximum of 3, adding a, b, c and d keeps b, c and d; a
 * maximum of 0 keeps nothing yet still returns true.
 */
package core.utils.common.collections

import java.util.ArrayDeque

/** A queue of at most maxSize elements: adding to a full queue drops the oldest. */
class EvictingQueue<E>(private val maxSize: Int) : ArrayDeque<E>(maxSize) {
    override fun add(element: E): Boolean {
        if (maxSize == 0) return true
        if (size == maxSize) removeFirst()
        return super.add(element)
    }
}
