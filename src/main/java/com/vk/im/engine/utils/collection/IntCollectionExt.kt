/*
 * Kotlin-side constructors and conversions for the int collections; the file-level JvmName makes
 * Java callers reach them as static methods of IntCollectionExt.
 */
@file:JvmName("IntCollectionExt")

package com.vk.im.engine.utils.collection

import org.json.JSONArray

/**
 * Each call returns a new mutable list, so adding to it affects no other caller.
 */
fun emptyIntCollection(): IntCollection = IntArrayList(0)

fun emptyIntSet(): IntSet = IntArraySet(0)

fun intListOf(vararg values: Int): IntArrayList = IntArrayList.of(*values)

fun newIntArrayList(): IntArrayList = IntArrayList()

fun Iterable<Int>.toIntCollection(): IntCollection = IntArrayList(this)

fun Iterable<Int>.toIntArrayList(): IntArrayList = IntArrayList(this)

fun Iterable<Int>.toIntSet(): IntSet = IntArraySet(this)

fun IntArray.toIntCollection(): IntCollection = IntArrayList(asIterable())

inline fun <T> Iterable<T>.mapToIntCollection(transform: (T) -> Int): IntCollection =
    IntArrayList().also { list -> forEach { list.add(transform(it)) } }

fun jsonToIntSet(array: JSONArray?): IntSet {
    val set = IntArraySet()
    // A null array gives an empty set; repeated numbers keep their first position.
    if (array != null) for (i in 0 until array.length()) set.add(array.getInt(i))
    return set
}
