/*
 * Each function builds its own in-memory stream around a Serializer, so no state is shared between
 * calls. A blob read by one function must have been written by its matching writer. writeList
 * pairs with readList. writeNestedLists pairs with readNestedLists, whose blob is an int count
 * followed by that many lists.
 */
@file:JvmName("StreamParcelableToBlobSerializer")

package com.vk.im.engine.internal.storage.f

import com.vk.core.serialize.Serializer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.ArrayList

/*
 * Converts lists of [Serializer.StreamParcelable] to and from byte arrays.
 */

fun <T : Serializer.StreamParcelable> readList(blob: ByteArray, clazz: Class<T>): List<T> {
    val bais = ByteArrayInputStream(blob)
    val serializer = Serializer.forInput(DataInputStream(bais))
    // The !! turns a null list, or a class with no class loader, into a NullPointerException; the
    // loader is what the serializer uses to create the elements.
    val entries = serializer.readParcelableList<T>(clazz.classLoader!!)!!
    bais.close()
    return entries
}

fun <T : Serializer.StreamParcelable> readNestedLists(blob: ByteArray, clazz: Class<T>): List<List<T>> {
    val bais = ByteArrayInputStream(blob)
    val serializer = Serializer.forInput(DataInputStream(bais))
    val count = serializer.readInt()
    // A negative count read from a corrupt blob makes this constructor throw; a count of 0 skips
    // the loop and returns an empty list.
    val list = ArrayList<List<T>>(count)
    for (i in 0..count - 1) {
        list.add(serializer.readParcelableList<T>(clazz.classLoader!!)!!)
    }
    bais.close()
    return list
}

/**
 * A null list gives a null blob rather than an empty one, so an absent list stays distinguishable
 * from an empty list.
 */
fun writeList(list: List<Serializer.StreamParcelable>?): ByteArray? {
    if (list == null) return null

    val baos = ByteArrayOutputStream()
    val serializer = Serializer.forOutput(DataOutputStream(baos))
    serializer.writeParcelableList(list)
    val blob = baos.toByteArray()
    baos.close()
    return blob
}

fun writeNestedLists(lists: List<List<Serializer.StreamParcelable>>): ByteArray {
    val baos = ByteArrayOutputStream()
    val serializer = Serializer.forOutput(DataOutputStream(baos))
    // The count goes first so readNestedLists knows how many lists to read; an empty outer list
    // writes only this int.
    serializer.writeInt(lists.size)
    for (l in lists) {
        serializer.writeParcelableList(l)
    }
    val blob = baos.toByteArray()
    baos.close()
    return blob
}
