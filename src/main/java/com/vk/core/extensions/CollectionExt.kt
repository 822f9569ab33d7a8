package com.vk.core.extensions

/** Adds [item] when [condition] holds. */
fun <T> MutableCollection<T>.addIf(item: T, condition: Boolean) {
    if (condition) add(item)
}

/** At most the first [count] items. */
fun <T> List<T>.limit(count: Int): List<T> = if (size <= count) this else subList(0, count)
