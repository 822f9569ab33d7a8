/*
 * Holds a video preview's width, height, size and url, and moves it through the Serializer stream
 * format. CREATOR rebuilds an instance by reading the four fields in the order serializeTo writes
 * them: three ints, then a string. The copy constructor and copyFrom take all four fields from
 * another preview. equals and hashCode use those same four fields, so a copy compares equal to its
 * source.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer
import com.vk.core.serialize.Serializer.StreamParcelableAdapter
import com.vk.core.serialize.Serializer.Creator

class VideoPreview : StreamParcelableAdapter {
    var width: Int = 0
    var height: Int = 0
    var size: Int = 0
    var url: String

    /**
     * Reached through CREATOR. url is set first because a non-null property must be assigned in
     * every constructor, and the compiler cannot see the assignment inside readFrom.
     */
    private constructor(s: Serializer) {
        url = ""
        readFrom(s)
    }

    fun copyFrom(preview: VideoPreview) {
        width = preview.width
        height = preview.height
        size = preview.size
        url = preview.url
    }

    private fun readFrom(s: Serializer) {
        width = s.readInt()
        height = s.readInt()
        size = s.readInt()
        // A null string from the stream becomes an empty url, so url is never null.
        url = s.readString().orEmpty()
    }

    /**
     * The write order must match readFrom, or reading puts values into the wrong fields.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(width)
        serializer.writeInt(height)
        serializer.writeInt(size)
        serializer.writeString(url)
    }

    constructor() {
        url = ""
    }

    constructor(preview: VideoPreview) {
        url = ""
        copyFrom(preview)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as VideoPreview

        if (width != other.width) return false
        if (height != other.height) return false
        if (size != other.size) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + size
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "VideoPreview(" +
                "width=$width, " +
                "height=$height, " +
                "size=$size, " +
                "url='$url')"
    }

    companion object {
        @JvmField
        val CREATOR: Creator<VideoPreview> = object : Creator<VideoPreview>() {
            override fun createFromSerializer(s: Serializer): VideoPreview {
                return VideoPreview(s)
            }

            override fun newArray(size: Int): Array<VideoPreview?> {
                return arrayOfNulls(size)
            }
        }
    }
}
