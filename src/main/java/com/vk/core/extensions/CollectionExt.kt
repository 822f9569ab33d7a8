/*
 * Conditional and bulk collection edits, given both as receiver extensions and as static forwards
 * in CollectionExt. Every operation changes the given collection in place, except limit, which
 * returns the list itself or a subList view of it.
 */
package com.vk.core.extensions

/** Adds [item] when [condition] holds. */
fun <T> MutableCollection<T>.addIf(item: T, condition: Boolean) {
    if (condition) add(item)
}

/** Adds all [items] when [condition] holds. */
fun <T> MutableCollection<T>.addAllIf(items: Collection<T>, condition: Boolean) {
    if (condition) addAll(items)
}

/** At most the first [count] items. */
fun <T> List<T>.limit(count: Int): List<T> = if (size <= count) this else subList(0, count)

/** Replaces the contents with [items]. */
fun <T> MutableCollection<T>.setAll(items: Collection<T>) {
    clear()
    addAll(items)
}

/** The same helpers for calls that name the holder. */
object CollectionExt {

    @JvmStatic
    fun <T> setAll(collection: MutableCollection<T>, items: Collection<T>) = collection.setAll(items)

    /** Adds to [list] the [items] it does not hold yet, in their order. */
    @JvmStatic
    fun <T> merge(list: MutableList<T>, items: Collection<T>) {
        // Each check uses list's contains, so the cost is list size times items size. A check also
        // sees items added earlier in the loop, so duplicates inside items are added once: [1, 2]
        // merged with [2, 3, 3] gives [1, 2, 3].
        for (item in items) if (item !in list) list.add(item)
    }

    @JvmStatic
    fun <T> addIf(collection: MutableCollection<T>, item: T, condition: Boolean) = collection.addIf(item, condition)

    /** Keeps in [map] only the entries whose key is in [keys]. */
    @JvmStatic
    fun <K, V> retainKeys(map: MutableMap<K, V>, keys: Collection<K>) {
        // The key set is a live view of the map, so retainAll removes the entries from map itself.
        map.keys.retainAll(keys)
    }
}

/** Keeps only the entries whose keys are in [keys]. */
fun <K, V> MutableMap<K, V>.retainKeys(keys: Collection<K>) {
    this.keys.retainAll(keys)
}
