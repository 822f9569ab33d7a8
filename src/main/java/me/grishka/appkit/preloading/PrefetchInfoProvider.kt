/*
 * Declares the per-row answers a list adapter gives an image prefetcher, each looked up by adapter
 * position.
 */
package me.grishka.appkit.preloading

/**
 * An adapter that tells a list's image prefetcher what its rows will show: how many pictures the
 * row at a position has ([getPrefetchCount]) and the address of each ([getSectionKey]), and how
 * many of the list's columns the row spans ([getColumnSpan]).
 */
interface PrefetchInfoProvider {
    fun getPrefetchCount(position: Int): Int

    /** The address of the [index]th picture of the row at [position], null when it has none. */
    fun getSectionKey(position: Int, index: Int): String?

    fun getColumnSpan(position: Int): Int
}
