package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/**
 * An advertisement block of the feed. This build has no ads: the server's stand-in sends none,
 * so no code makes one; the feed's rows only tell it apart from posts.
 */
class ShitAttachment : NewsEntry() {

    override fun getType(): Int = TYPE

    override fun serializeTo(s: Serializer) {}

    companion object {
        const val TYPE = 12

        @JvmField
        val CREATOR = object : Serializer.Creator<ShitAttachment>() {
            override fun createFromSerializer(s: Serializer): ShitAttachment = ShitAttachment()

            override fun newArray(size: Int): Array<ShitAttachment?> = arrayOfNulls(size)
        }
    }
}
