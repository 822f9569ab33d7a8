/*
 * Holds the model's loaded images and next-page cursor, and writes them through Serializer so the
 * model can cache and restore them.
 */
package com.vk.music.artists.list

import com.vk.core.serialize.Serializer
import com.vk.dto.music.CustomImage

class MusicCustomImagesModelDataContainer(
    val images: ArrayList<CustomImage> = ArrayList(),
    var nextFrom: String? = null
) : Serializer.StreamParcelableAdapter() {

    /**
     * Reads the fields in the order serializeTo writes them; a null list becomes an empty one.
     */
    constructor(s: Serializer) : this(
        s.readArrayList(CustomImage::class.java.classLoader) ?: ArrayList(),
        s.readString())

    override fun serializeTo(s: Serializer) {
        s.writeList(images)
        s.writeString(nextFrom)
    }

    companion object CREATOR : Serializer.Creator<MusicCustomImagesModelDataContainer>() {
        override fun createFromSerializer(s: Serializer) = MusicCustomImagesModelDataContainer(s)

        override fun newArray(size: Int) = arrayOfNulls<MusicCustomImagesModelDataContainer>(size)

    }

}
