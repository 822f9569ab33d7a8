package com.vk.core.extensions

import android.util.SparseArray
import android.view.View

/** Adds [item] when [condition] holds. */
fun <T> MutableCollection<T>.add(item: T, condition: Boolean) = addIf(item, condition)

/** Removes [item] when [condition] holds. */
fun <T> MutableCollection<T>.removeIf(item: T, condition: Boolean) {
    if (condition) remove(item)
}

/** Each element keyed by itself (a set to look elements up in). */
fun <T> Iterable<T>.asMap(): Map<T, T> = associateWith { it }

/** A copy of the list that later changes of this one don't reach. */
fun <T> List<T>.copy(): List<T> = ArrayList(this)

/** The text with its first character upper-cased. */
fun String.capitalize(): String = if (isEmpty()) this else substring(0, 1).uppercase() + substring(1)

/** The text with its first character lower-cased. */
fun String.decapitalize(): String = if (isEmpty()) this else substring(0, 1).lowercase() + substring(1)

/** The keys of the array, in order. */
fun <T> SparseArray<T>.keySet(): Set<Int> = LinkedHashSet(keys())

/** Shown and not fully transparent. */
fun View.isDisplayed(): Boolean = visibility == View.VISIBLE && alpha > 0f

fun View.setPaddingStart(start: Int) {
    setPaddingRelative(start, paddingTop, paddingEnd, paddingBottom)
}

fun View.setPaddingTop(top: Int) {
    setPaddingRelative(paddingStart, top, paddingEnd, paddingBottom)
}

fun View.setPaddingEnd(end: Int) {
    setPaddingRelative(paddingStart, paddingTop, end, paddingBottom)
}

fun <T> emptySparseArray(): SparseArray<T> = SparseArray(0)
