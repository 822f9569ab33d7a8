package com.vk.core.extensions

import com.vk.core.serialize.Serializer

object SerializerExt {

    /** Reads a list written by Serializer.writeStringList; a null list reads as empty. */
    @JvmStatic
    fun readStringList(s: Serializer): ArrayList<String> {
        val size = s.readInt()
        val list = ArrayList<String>(maxOf(size, 0))
        for (i in 0 until size) {
            s.readString()?.let { list.add(it) }
        }
        return list
    }
}
