/*
 * Passes suggested profiles to its base class and reports type 13. Only the title is written, so
 * CREATOR rebuilds an entry with an empty profile list, and a null title reads as "".
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.common.RecommendedProfile

/** Suggested profiles shown as one scrolling row. */
class ProfilesRecommendations(title: String, profiles: ArrayList<RecommendedProfile>) : AbstractProfilesRecommendations(title, profiles) {

    override fun getType(): Int = TYPE

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
    }

    companion object {
        const val TYPE = 13

        @JvmField
        val CREATOR = object : Serializer.Creator<ProfilesRecommendations>() {
            override fun createFromSerializer(s: Serializer) = ProfilesRecommendations(s.readString() ?: "", ArrayList())

            override fun newArray(size: Int): Array<ProfilesRecommendations?> = arrayOfNulls(size)
        }
    }
}
