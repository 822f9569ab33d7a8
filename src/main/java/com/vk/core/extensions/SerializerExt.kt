/*
 * Serializer helpers: Base64 text of a StreamParcelable, and reading back a list of strings.
 */
package com.vk.core.extensions

import android.util.Base64
import com.vk.core.serialize.Serializer

/** The object (with its class name, as Serializer.marshall writes it) in Base64. */
fun Serializer.StreamParcelable.toBase64(): String = Base64.encodeToString(Serializer.marshall(this), Base64.DEFAULT)

object SerializerExt {

    /** Reads a list written by Serializer.writeStringList; a null list reads as empty. */
    @JvmStatic
    fun readStringList(s: Serializer): ArrayList<String> {
        val size = s.readInt()
        // A negative size gives capacity 0 and no loop passes, so the result is empty.
        val list = ArrayList<String>(maxOf(size, 0))
        for (i in 0 until size) {
            // A null entry is read but not added, so the list can be shorter than size.
            s.readString()?.let { list.add(it) }
        }
        return list
    }
}
