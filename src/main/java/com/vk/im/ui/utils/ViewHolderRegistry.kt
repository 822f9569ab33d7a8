/*
 * register and unregister keep a set of holders that getAll lists.
 */
package com.vk.im.ui.utils

/** The holders an adapter has bound and not yet recycled, so that state changes reach the live ones. */
class ViewHolderRegistry<T> {
    /**
     * A LinkedHashSet: registering a holder twice keeps one entry, and getAll returns holders in
     * the order they were first registered.
     */
    private val holders = LinkedHashSet<T>()

    fun register(holder: T) {
        holders.add(holder)
    }

    fun unregister(holder: T) {
        holders.remove(holder)
    }

    /** A copy, so a holder may unregister while the caller walks the list. */
    fun getAll(): List<T> = holders.toList()

    fun clear() = holders.clear()
}
