package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/** A block drawn by an animation ([animationUrl]) with a title; it takes no dividers. */
class AnimatedBlockEntry(val title: String, val animationUrl: String) : NewsEntry() {

    override fun getType(): Int = TYPE

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(animationUrl)
    }

    companion object {
        const val TYPE = 29

        @JvmField
        val CREATOR = object : Serializer.Creator<AnimatedBlockEntry>() {
            override fun createFromSerializer(s: Serializer) = AnimatedBlockEntry(s.readString() ?: "", s.readString() ?: "")

            override fun newArray(size: Int): Array<AnimatedBlockEntry?> = arrayOfNulls(size)
        }
    }
}
