/*
 * Java-facing static helpers over IntCollection.
 */
package com.vk.im.engine.utils.collection

object IntCollectionUtils {

    @JvmStatic
    fun getEmptyIntList(): IntArrayList = IntArrayList(0)

    /** Splits the collection into lists of at most [size] values, in order. */
    @JvmStatic
    fun chunked(values: IntCollection, size: Int): List<IntCollection> = values.chunked(size).map { it.toIntCollection() }

    /** A collection of the one value. */
    @JvmStatic
    fun single(value: Int): IntCollection = intListOf(value)
}
