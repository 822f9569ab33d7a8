package com.vk.dto.newsfeed.entries

import com.vk.dto.user.UserProfile

/** A block of people or communities the feed suggests following, with its title. */
abstract class AbstractProfilesRecommendations(val title: String, private val profiles: ArrayList<UserProfile>) : NewsEntry() {

    fun getProfiles(): ArrayList<UserProfile> = profiles
}
