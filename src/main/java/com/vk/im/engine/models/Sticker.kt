/*
 * Holds an id, two image lists (plain and with background) and animation data for a sticker, and
 * writes them to a Serializer. The Serializer constructor reads the four fields back in the same
 * order that serializeTo writes them. Equality, hashing and copy all cover the same four fields,
 * in the style of a data class.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer
import com.vk.dto.stickers.StickerAnimation

class Sticker @JvmOverloads constructor(
        val id: Int = -1,
        val images: ImageList = ImageList(),
        private val imagesWithBg: ImageList = ImageList(),
        private val animation: StickerAnimation = StickerAnimation()
) : Serializer.StreamParcelableAdapter() {

    /**
     * Field order must match serializeTo. Any null parcelable throws.
     */
    constructor(s: Serializer) : this(
            s.readInt(),
            s.readParcelable<ImageList>(ImageList::class.java.classLoader)!!,
            s.readParcelable<ImageList>(ImageList::class.java.classLoader)!!,
            s.readParcelable<StickerAnimation>(StickerAnimation::class.java.classLoader)!!
    )

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeParcelable(images)
        s.writeParcelable(imagesWithBg)
        s.writeParcelable(animation)
    }

    val defaultImages: ImageList get() = images

    /**
     * Depends only on the plain image list. The background images and animation are not checked.
     */
    val isEmpty: Boolean get() = images.isEmpty()

    fun isAnimated(): Boolean = animation.isAnimated()

    val defaultImagesWithBg: ImageList get() = imagesWithBg

    /**
     * The choice of URL is left to StickerAnimation.getUrl.
     */
    fun getAnimationUrl(prefer512: Boolean): String? = animation.getUrl(prefer512)

    /**
     * Builds a new Sticker and keeps the given image and animation objects as they are.
     */
    fun copy(
            id: Int = this.id,
            images: ImageList = this.images,
            imagesWithBg: ImageList = this.imagesWithBg,
            animation: StickerAnimation = this.animation
    ) = Sticker(id, images, imagesWithBg, animation)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Sticker) return false
        if (id != other.id) return false
        if (images != other.images) return false
        if (imagesWithBg != other.imagesWithBg) return false
        if (animation != other.animation) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + images.hashCode()
        result = 31 * result + imagesWithBg.hashCode()
        result = 31 * result + animation.hashCode()
        return result
    }

    override fun toString(): String {
        return "Sticker(id=$id, images=$images, imagesWithBg=$imagesWithBg, animation=$animation)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<Sticker> = object : Serializer.Creator<Sticker>() {
            override fun createFromSerializer(s: Serializer): Sticker = Sticker(s)

            override fun newArray(size: Int): Array<Sticker?> = arrayOfNulls(size)
        }

        /**
         * A single shared instance with id -1 and empty images and animation.
         */
        val empty: Sticker = Sticker()
    }
}
