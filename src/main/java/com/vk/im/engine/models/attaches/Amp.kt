/*
 * Holds a url, a view count and a favorite flag as an immutable value. It can be written to a
 * Serializer stream and rebuilt through CREATOR, which reads the three fields back in the same
 * order serializeTo writes them.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

class Amp(
    val url: String,
    val viewCount: Int,
    val isFavorite: Boolean
) : Serializer.StreamParcelableAdapter() {

    /**
     * The no-argument form gives an empty url, zero views and a false favorite flag.
     */
    constructor() : this(
        "",
        0,
        false
    )

    /**
     * The write order url, viewCount, isFavorite must match the read order in
     * createFromSerializer; changing one side alone would misread the stream.
     */
    override fun serializeTo(s: Serializer) {
        s.writeString(url)
        s.writeInt(viewCount)
        s.writeBoolean(isFavorite)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Amp) return false

        if (url != other.url) return false
        if (viewCount != other.viewCount) return false
        if (isFavorite != other.isFavorite) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + viewCount
        result = 31 * result + (if (isFavorite) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AMP(url=$url, viewCount=$viewCount, isFavorite=$isFavorite)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<Amp> = object :
            Serializer.Creator<Amp>() {
            override fun createFromSerializer(s: Serializer): Amp {
                // readString is asserted non-null with !!, so a stream holding a null string here
                // throws instead of returning an Amp.
                return Amp(
                    s.readString()!!,
                    s.readInt(),
                    s.readBoolean()
                )
            }

            override fun newArray(size: Int): Array<Amp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
