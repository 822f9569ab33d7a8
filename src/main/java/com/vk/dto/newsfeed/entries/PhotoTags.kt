/*
 * Tagged photos reuse the fields and stream format of Photos under the fixed type 7.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment

/** Photos a user was tagged on: shown like [Photos]. */
class PhotoTags(ownerId: Int, date: Int, photos: ArrayList<Attachment>?) : Photos(TYPE, ownerId, date, photos) {

    companion object {
        const val TYPE = 7

        @JvmField
        val CREATOR = object : Serializer.Creator<PhotoTags>() {
            override fun createFromSerializer(s: Serializer): PhotoTags {
                // Photos.serializeTo writes the type first. It is read and dropped here because
                // the type is fixed at TYPE, and skipping the read would shift ownerId and date.
                s.readInt()
                return PhotoTags(s.readInt(), s.readInt(), null)
            }

            override fun newArray(size: Int): Array<PhotoTags?> = arrayOfNulls(size)
        }
    }
}
