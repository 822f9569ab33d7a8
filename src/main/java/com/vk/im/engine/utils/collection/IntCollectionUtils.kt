@file:JvmName("IntCollectionUtils")

package com.vk.im.engine.utils.collection

fun getEmptyIntList(): IntArrayList = IntArrayList(0)

/** Splits the collection into lists of at most [size] values, in order. */
fun chunked(values: IntCollection, size: Int): List<IntCollection> = values.chunked(size).map { it.toIntCollection() }

/** The only value of the collection; throws when it holds none or several. */
fun single(values: IntCollection): Int = values.single()
