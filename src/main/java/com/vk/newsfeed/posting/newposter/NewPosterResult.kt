/*
 * Result passed back from the poster screen, holding the text color and an optional image size.
 * Both are written and read through Serializer in a fixed order.
 */
package com.vk.newsfeed.posting.newposter

import androidx.annotation.ColorInt

import com.vk.core.serialize.Serializer
import com.vk.dto.common.ImageSize

class NewPosterResult(
        @ColorInt val textColor: Int,
        val size: ImageSize? = null
) : Serializer.StreamParcelableAdapter() {
    /**
     * The order must match createFromSerializer: the int color first, then the size, which may be
     * null.
     */
    override fun serializeTo(serializer: Serializer) = with(serializer) {
        writeInt(textColor)
        writeStreamParcelable(size)
    }

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<NewPosterResult>() {
            override fun createFromSerializer(s: Serializer) =
                NewPosterResult(s.readInt(), s.readStreamParcelable<ImageSize>(ImageSize::class.java.classLoader))

            override fun newArray(size: Int) = arrayOfNulls<NewPosterResult>(size)
        }
    }
}
