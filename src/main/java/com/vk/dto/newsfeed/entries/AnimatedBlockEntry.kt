/*
 * A feed entry of type 29 with a title and an animation url. animation starts as that url at
 * 48×48, played once, and blockId starts empty. Only the title and the url are serialized, in that
 * order, so a restored entry gets those defaults back.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/** A block drawn by an animation ([animationUrl]) with a title; it takes no dividers. */
class AnimatedBlockEntry(val title: String, val animationUrl: String) : NewsEntry() {

    /** The block's id (its animation's cache key is made of it). */
    var blockId: String = ""

    /** The animation: where it is, its size in dp and how many times it plays. */
    class Animation(val url: String, val width: Int, val height: Int, val repeatCount: Int)

    var animation = Animation(animationUrl, 48, 48, 1)

    override fun getType(): Int = TYPE

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(animationUrl)
    }

    companion object {
        const val TYPE = 29

        @JvmField
        val CREATOR = object : Serializer.Creator<AnimatedBlockEntry>() {
            // Null strings in the stream become empty strings.
            override fun createFromSerializer(s: Serializer) = AnimatedBlockEntry(s.readString() ?: "", s.readString() ?: "")

            override fun newArray(size: Int): Array<AnimatedBlockEntry?> = arrayOfNulls(size)
        }
    }
}
