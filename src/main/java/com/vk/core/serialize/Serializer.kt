package com.vk.core.serialize

import android.os.Parcel
import android.os.Parcelable

/**
 * Writes and reads objects for parcels: a StreamParcelable writes itself field by field, and its
 * Creator reads the fields back in the same order.
 */
class Serializer private constructor(private val parcel: Parcel) {

    fun writeInt(value: Int) = parcel.writeInt(value)

    fun readInt(): Int = parcel.readInt()

    fun writeLong(value: Long) = parcel.writeLong(value)

    fun readLong(): Long = parcel.readLong()

    fun writeBoolean(value: Boolean) = parcel.writeInt(if (value) 1 else 0)

    fun readBoolean(): Boolean = parcel.readInt() != 0

    fun writeString(value: String?) = parcel.writeString(value)

    fun readString(): String? = parcel.readString()

    fun writeStreamParcelable(value: StreamParcelable?) = parcel.writeParcelable(value, 0)

    fun <T : StreamParcelable> readStreamParcelable(classLoader: ClassLoader?): T? = parcel.readParcelable(classLoader)

    fun writeStreamParcelableList(list: List<StreamParcelable>?) {
        if (list == null) {
            parcel.writeInt(-1)
            return
        }
        parcel.writeInt(list.size)
        list.forEach { writeStreamParcelable(it) }
    }

    fun <T : StreamParcelable> readStreamParcelableList(classLoader: ClassLoader?): ArrayList<T>? {
        val size = parcel.readInt()
        if (size < 0) return null
        val list = ArrayList<T>(size)
        for (i in 0 until size) {
            readStreamParcelable<T>(classLoader)?.let { list.add(it) }
        }
        return list
    }

    /** An object that writes its own fields; its class holds a CREATOR that reads them back. */
    interface StreamParcelable : Parcelable {
        fun serializeTo(s: Serializer)
    }

    /** Parcelable plumbing for a StreamParcelable: subclasses only write their fields. */
    abstract class StreamParcelableAdapter : StreamParcelable {

        abstract fun writeToParcel(s: Serializer)

        override fun serializeTo(s: Serializer) = writeToParcel(s)

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = writeToParcel(Serializer(dest))
    }

    abstract class Creator<T> : Parcelable.Creator<T> {

        abstract fun create(s: Serializer): T

        override fun createFromParcel(source: Parcel): T = create(Serializer(source))
    }
}
