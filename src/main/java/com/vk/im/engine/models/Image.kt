/*
 * Describes an image by width, height and url, orders images by pixel area, and writes or restores
 * itself through Serializer, with CREATOR building instances from a stream through the private
 * constructor.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer

class Image(
    val width: Int = -1,
    val height: Int = -1,
    private val url: String = ""
) : Serializer.StreamParcelableAdapter(), Comparable<Image> {

    constructor(image: Image) : this(image.width, image.height, image.url)
    /**
     * Url-only images get -1 for both sides, so their area is 1 and they sort no higher than any
     * image with positive sides.
     */
    constructor(url: String) : this(-1, -1, url)

    /**
     * Reads fields in the same order serializeTo writes them: width, height, url.
     */
    private constructor(s: Serializer) : this(s.readInt(), s.readInt(), s.readString()!!)


    /**
     * Equal areas return 0 even when the urls differ, so this ordering does not agree with equals;
     * an unknown size of -1 by -1 gives area 1.
     */
    override operator fun compareTo(other: Image): Int {
        val area1 = getArea()
        val area2 = other.getArea()
        if (area1 < area2) {
            return -1
        }

        return if (area1 > area2) {
            1
        } else 0
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(width)
        s.writeInt(height)
        s.writeString(url)
    }

    fun getUrl(): String {
        return url
    }

    fun getArea(): Int {
        return width * height
    }

    override fun equals(other: Any?): Boolean {
        return (other is Image)
                && width == other.width
                && height == other.height
                && url == other.url
    }

    override fun hashCode(): Int {
        // Combines the same three fields that equals compares, so equal images hash alike.
        return (width * 31 + height) * 31 + url.hashCode()
    }

    override fun toString(): String {
        return "Image(width=$width, height=$height, url=$url)"
    }

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<Image>() {
            override fun newArray(i: Int): Array<Image?> {
                return arrayOfNulls(i)
            }

            override fun createFromSerializer(s: Serializer): Image {
                return Image(s)
            }
        }

    }
}
