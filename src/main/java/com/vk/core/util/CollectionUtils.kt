package com.vk.core.util

/** Helpers over Java collections for the Java and Kotlin callers. */
object CollectionUtils {
    /** A new list holding the array's items in order. */
    @JvmStatic
    fun <T> toArrayList(items: Array<T>): ArrayList<T> = ArrayList(items.asList())

    /** The items as a list, in order. */
    @JvmStatic
    fun <T> toList(items: Array<out T>): List<T> = items.toList()

    /** Whether the collection is null or has no items. */
    @JvmStatic
    fun isEmpty(items: Collection<*>?): Boolean = items == null || items.isEmpty()

    /** The size of the collection, 0 for none. */
    @JvmStatic
    fun sizeOf(items: Collection<*>?): Int = items?.size ?: 0

    /** A new list of the given items (a null item is left out). */
    @JvmStatic
    fun <T> arrayOf(vararg items: T?): ArrayList<T> = ArrayList(items.filterNotNull())
}
