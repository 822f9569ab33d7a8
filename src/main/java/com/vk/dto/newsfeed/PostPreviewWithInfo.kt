/*
 * A read-only bundle of a parsed post plus the app, group and profile objects from the same
 * answer. parse reads each of the four from its own key and leaves it null when that key is
 * missing or is not an object, so every getter may return null.
 */
package com.vk.dto.newsfeed

import com.vk.dto.common.data.ApiApplication
import com.vk.dto.group.Group
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** A proposed post as it would show ([getEntry]), with the app that proposes it and the owners concerned. */
class PostPreviewWithInfo(
    private val entry: NewsEntry?,
    private val app: ApiApplication?,
    private val group: Group?,
    private val profile: UserProfile?
) {
    fun getEntry(): NewsEntry? = entry

    fun getApp(): ApiApplication? = app

    /** The community whose wall the post goes to, if it is one's. */
    fun getGroup(): Group? = group

    /** The user the post is published by. */
    fun getProfile(): UserProfile? = profile

    companion object {
        /**
         * The post goes through Post.parse, so getEntry returns a Post typed as NewsEntry.
         */
        @JvmStatic
        fun parse(json: JSONObject) = PostPreviewWithInfo(
            json.optJSONObject("post")?.let { Post.parse(it) },
            json.optJSONObject("app")?.let { ApiApplication(it) },
            json.optJSONObject("group")?.let { Group(it) },
            json.optJSONObject("profile")?.let { UserProfile(it) }
        )
    }
}
