/*
 * Holds the sizes of a picture as a private mutable list and chooses among them: mainImage through
 * ImageListUtils.max, min through ImageListUtils.min, and getImage by width. The list is written
 * to a Serializer and read back through CREATOR, and the companion builds instances from urls,
 * files or image lists. images, hasImages, image and pickImage are alternative accessors over the
 * same list.
 */
package com.vk.im.engine.models

import android.net.Uri
import com.vk.core.serialize.Serializer
import java.io.File

/**
 * The sizes of one picture: a list of [Image]s of the same content at different resolutions.
 */
class ImageList @JvmOverloads constructor(images: List<Image>? = null) : Serializer.StreamParcelableAdapter(), Iterable<Image> {

    /**
     * The given list is copied into a new ArrayList, so later changes to the caller's list do not
     * show here, and null gives an empty list.
     */
    private val list = ArrayList<Image>(images ?: emptyList())

    constructor(other: ImageList) : this(other.list)

    val images: List<Image>
        get() = list

    val hasImages: Boolean
        get() = list.isNotEmpty()

    /** The largest image. */
    val mainImage: Image?
        get() = ImageListUtils.max(list)

    val image: Image?
        get() = mainImage

    fun hasImages(): Boolean = list.isNotEmpty()

    fun isEmpty(): Boolean = list.isEmpty()

    fun isNotEmpty(): Boolean = list.isNotEmpty()

    fun add(image: Image) {
        list.add(image)
    }

    fun clear() = list.clear()

    /** The largest image. */
    fun pickImage(): Image? = mainImage

    /** The smallest image that is at least [size] wide, or else the largest one. */
    fun getImage(size: Int): Image? = list.filter { it.width >= size }.minByOrNull { it.width } ?: mainImage

    fun min(): Image? = ImageListUtils.min(list)

    fun copy(): ImageList = ImageList(this)

    override fun iterator(): Iterator<Image> = list.iterator()

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelableList(list)
    }

    override fun equals(other: Any?) = this === other || other is ImageList && list == other.list

    override fun hashCode() = list.hashCode()

    override fun toString() = "ImageList(images=$list)"

    companion object {
        /** An image list of one image at [url] of unknown size; empty for a null or empty url. */
        @JvmStatic
        fun of(url: String?): ImageList = ImageList(if (url.isNullOrEmpty()) null else listOf(Image(url)))

        @JvmStatic
        fun from(images: List<Image>?): ImageList = ImageList(images)

        /** Images of the addresses, of unknown size. */
        @JvmStatic
        @JvmName("fromUrls")
        fun from(urls: Iterable<String>?): ImageList = ImageList(urls?.filter { it.isNotEmpty() }?.map { Image(it) })

        @JvmStatic
        fun fromFile(file: File?): ImageList = of(file?.let { Uri.fromFile(it).toString() })

        @JvmField
        val CREATOR = object : Serializer.Creator<ImageList>() {
            // The images are read back in the order serializeTo wrote them.
            override fun createFromSerializer(s: Serializer) = ImageList(s.readArrayList<Image>(Image::class.java.classLoader))

            override fun newArray(size: Int) = arrayOfNulls<ImageList>(size)
        }
    }
}
