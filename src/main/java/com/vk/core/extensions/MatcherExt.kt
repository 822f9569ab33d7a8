/*
 * Inspects the groups of a Matcher's last match. Both helpers need a successful match first, since
 * start and end throw IllegalStateException otherwise.
 */
package com.vk.core.extensions

import java.util.regex.Matcher

/** The first group (from 1) that took part in the last match; -1 where none did. */
fun Matcher.matchedGroupIndex(): Int {
    for (i in 1..groupCount()) {
        if (start(i) != -1) return i
    }
    return -1
}

/** Where group [index] of the last match ends. */
fun Matcher.groupEnd(index: Int): Int = end(index)
