package com.vk.newsfeed.posting.newposter

import androidx.annotation.ColorInt

import com.vk.core.serialize.Serializer
import com.vk.dto.common.ImageSize

class NewPosterResult(
        @ColorInt val textColor: Int,
        val size: ImageSize? = null
) : Serializer.StreamParcelableAdapter() {
    /**
     * The write order must match the read order in CREATOR: first the colour int, then the size,
     * which may be null.
     */
    override fun writeTo(serializer: Serializer) = with(serializer) {
        writeInt(textColor)
        writeStreamParcelable(size)
    }

    companion object {

        @JvmField
        val CREATOR = simpleCreator { NewPosterResult(readInt(), readStreamParcelable<ImageSize>()) }
    }
}
