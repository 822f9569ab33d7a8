/*
 * A recommendation block of feed type 23 whose header defaults to the block title with no image,
 * subtitle or action. Only the title goes into the Serializer stream. CREATOR reads it back into a
 * block with an empty profile list and the default header.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.common.RecommendedProfile

/** Suggested profiles with an action each (follow, add), shown under a header row of their own. */
class ActionableProfilesRecommendations(title: String, profiles: ArrayList<RecommendedProfile>) : AbstractProfilesRecommendations(title, profiles) {

    override fun getType(): Int = TYPE

    /** The block's header: a picture, a title and a subtitle; a tap does its [Header.action]. */
    var header = Header(null, title, null, null)

    class Header(val image: com.vk.dto.common.Image?, val title: String?, val subtitle: String?, val action: com.vk.dto.common.Action?)

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
    }

    companion object {
        const val TYPE = 23

        @JvmField
        val CREATOR = object : Serializer.Creator<ActionableProfilesRecommendations>() {
            // A null title read from the stream becomes an empty string.
            override fun createFromSerializer(s: Serializer) = ActionableProfilesRecommendations(s.readString() ?: "", ArrayList())

            override fun newArray(size: Int): Array<ActionableProfilesRecommendations?> = arrayOfNulls(size)
        }
    }
}
