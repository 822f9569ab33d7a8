/*
 * Bridges Android SparseArray to the int collections by walking it by index with keyAt and
 * valueAt.
 */
@file:JvmName("SparseUtils")

package com.vk.im.engine.utils.collection

import android.util.SparseArray

fun <T> SparseArray<T>.keysToIntSet(): IntSet {
    val set = IntArraySet(size())
    for (i in 0 until size()) set.add(keyAt(i))
    return set
}

fun <T> putAll(to: SparseArray<T>, from: SparseArray<T>) {
    // Keys already in to are overwritten with from's values.
    for (i in 0 until from.size()) to.put(from.keyAt(i), from.valueAt(i))
}

fun <T> collectKeys(array: SparseArray<T>, into: IntCollection) {
    for (i in 0 until array.size()) into.add(array.keyAt(i))
}
