/*
 * The stories block as a feed entry: getType reports TYPE, and serializeTo with CREATOR write and
 * read back only the title.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.stories.model.StoriesContainer

/** The stories block at the top of the feed: a container of stories per author. */
class Stories(val title: String, val items: ArrayList<StoriesContainer>) : NewsEntry() {

    override fun getType(): Int = TYPE

    /**
     * Always false for an entry rebuilt by CREATOR, which starts it with an empty list.
     */
    fun hasStories(): Boolean = items.isNotEmpty()

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
    }

    companion object {
        const val TYPE = 11

        @JvmField
        val CREATOR = object : Serializer.Creator<Stories>() {
            override fun createFromSerializer(s: Serializer) = Stories(s.readString() ?: "", ArrayList())

            override fun newArray(size: Int): Array<Stories?> = arrayOfNulls(size)
        }
    }
}
