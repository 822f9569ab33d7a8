package com.vk.dto.discover.carousel

import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.entries.NewsEntry

/** A horizontal carousel of entries (apps, games ...) under a title. */
class Carousel(val title: String, private val items: ArrayList<NewsEntry>) : NewsEntry() {

    override fun getType(): Int = TYPE

    fun getItems(): ArrayList<NewsEntry> = items

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
    }

    companion object {
        const val TYPE = 24

        @JvmField
        val CREATOR = object : Serializer.Creator<Carousel>() {
            override fun createFromSerializer(s: Serializer) = Carousel(s.readString() ?: "", ArrayList())

            override fun newArray(size: Int): Array<Carousel?> = arrayOfNulls(size)
        }
    }
}
