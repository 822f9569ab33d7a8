/*
 * A feed entry (type 20) that holds a title and a list of other entries. It writes itself to a
 * Serializer, and CREATOR reads the fields back in the same order.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/** "Latest news": a titled block of entries, one row each. */
class LatestNews(val title: String, private val items: ArrayList<NewsEntry>?) : NewsEntry() {

    override fun getType(): Int = TYPE

    fun getItems(): ArrayList<NewsEntry>? = items

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeStreamParcelableList(items)
    }

    companion object {
        const val TYPE = 20

        @JvmField
        val CREATOR = object : Serializer.Creator<LatestNews>() {
            // Reads in write order, title first: a null title becomes an empty string, and the
            // list is read with NewsEntry's class loader.
            override fun createFromSerializer(s: Serializer) = LatestNews(s.readString() ?: "", s.readArrayList(NewsEntry::class.java.classLoader))

            override fun newArray(size: Int): Array<LatestNews?> = arrayOfNulls(size)
        }
    }
}
