/*
 * Gives the prefetcher one avatar URL per recommended profile; entries that are not profile
 * recommendations give a count of zero.
 */
package com.vk.newsfeed.helpers.prefetch

import android.content.res.Resources
import com.vk.dto.newsfeed.entries.ProfilesRecommendations
import com.vk.dto.user.UserProfile
import com.vk.extensions.dpToPx
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * Предзагрузка аватаров рекомендованных друзей
 */
class FriendsRecommendationsPrefetchHelper : PrefetchHelper() {
    override fun getCount(item: PostDisplayItem): Int {
        return (item.entry as? ProfilesRecommendations)?.getProfiles()?.size ?: 0
    }

    override fun getUrl(item: PostDisplayItem, i: Int): String? {
        val profile = (item.entry as? ProfilesRecommendations)?.getProfiles()?.getOrNull(i)
        return profile?.getProfile()?.let { getProfilePhotoUrl(it) }
    }

    private fun getProfilePhotoUrl(profile: UserProfile): String? {
        // Uses the image that getImageByWidth picks for 138 dp, converted with the system display
        // metrics, and falls back to the plain photo field when there is no image or it has no
        // URL.
        return profile.photoImage?.getImageByWidth(Resources.getSystem().dpToPx(138f))?.url ?: profile.photo
    }
}
