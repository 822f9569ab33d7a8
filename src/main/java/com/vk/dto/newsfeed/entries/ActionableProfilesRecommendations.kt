package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.user.UserProfile

/** Suggested profiles with an action each (follow, add), shown under a header row of their own. */
class ActionableProfilesRecommendations(title: String, profiles: ArrayList<UserProfile>) : AbstractProfilesRecommendations(title, profiles) {

    override fun getType(): Int = TYPE

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
    }

    companion object {
        const val TYPE = 23

        @JvmField
        val CREATOR = object : Serializer.Creator<ActionableProfilesRecommendations>() {
            override fun createFromSerializer(s: Serializer) = ActionableProfilesRecommendations(s.readString() ?: "", ArrayList())

            override fun newArray(size: Int): Array<ActionableProfilesRecommendations?> = arrayOfNulls(size)
        }
    }
}
