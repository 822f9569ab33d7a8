/*
 * Identifies an article by id, owner and cache address, and writes only those three to a
 * Serializer stream. The title, subtitle, page, author and favourite flag live only in memory, so
 * they are lost through serialization and ignored by equals and hashCode.
 */
package com.vk.dto.articles

import com.vk.core.serialize.Serializer

/**
 * An article as a message's link carries it: the address of its cached copy, if the server
 * keeps one.
 */
class Article(val id: Int = 0, val ownerId: Int = 0, val cacheUrl: String? = null) : Serializer.StreamParcelableAdapter() {

    /** The article's page, its title and subtitle, its author, and whether the user saved it (the feed's article cards). */
    var url: String? = null
    var title: String? = null
    var subtitle: String? = null
    var owner: com.vk.dto.newsfeed.Owner? = null
    var isFavorite: Boolean = false

    /**
     * False for both a null and an empty address.
     */
    val hasCacheUrl: Boolean
        get() = !cacheUrl.isNullOrEmpty()

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(cacheUrl)
    }

    override fun equals(other: Any?) = other is Article && id == other.id && ownerId == other.ownerId && cacheUrl == other.cacheUrl

    /**
     * Uses the same three fields as equals. Example: id 1, ownerId 2, no cacheUrl gives 31 * (31 *
     * 1 + 2) + 0 = 1023.
     */
    override fun hashCode() = 31 * (31 * id + ownerId) + (cacheUrl?.hashCode() ?: 0)

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Article>() {
            override fun createFromSerializer(s: Serializer) = Article(s.readInt(), s.readInt(), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<Article>(size)
        }
    }
}
