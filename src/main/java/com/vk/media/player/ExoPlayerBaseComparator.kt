/*
 * Adapts a two-argument lambda that takes nullable values into a Java Comparator.
 */
package com.vk.media.player

import java.util.Comparator

internal class ExoPlayerBaseComparator<T>(private val comparison: (T?, T?) -> Int) : Comparator<T> {

    override fun compare(a: T?, b: T?) = comparison(a, b)

}
