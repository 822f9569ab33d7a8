/*
 * Builds the arguments for opening PostingFragment through Navigator. Each setter puts a value
 * into args and returns the builder, so calls chain. navigate passes the Context to open and
 * returns its result. The companion gives Java callers a static create and the composer's theme.
 */
package com.vk.newsfeed.posting

import android.content.Context
import com.vk.dto.group.Group
import com.vk.dto.newsfeed.entries.Post
import com.vk.navigation.Navigator

/** Opens the composer (PostingFragment); by default it posts to the user's own wall. */
class PostingFragmentBuilder : Navigator(PostingFragment::class.java) {

    /** The wall that gets the post (a community's is negative). */
    fun setOwnerId(ownerId: Int): PostingFragmentBuilder {
        args.putInt("owner_id", ownerId)
        return this
    }

    /** Edits [post], suggested to the wall of [group], before it is published there. */
    fun setSuggestedPost(post: Post, group: Group): PostingFragmentBuilder {
        // A community wall is the negative of the group's id, so group 42 gives owner_id -42.
        setOwnerId(-group.id)
        args.putInt("suggested_post_id", post.postId)
        args.putString("text", post.text)
        return this
    }

    fun navigate(context: Context?): Boolean = open(context)

    companion object {
        @JvmStatic
        fun create(): PostingFragmentBuilder = PostingFragmentBuilder()

        /** The theme of the composer's screens (the app's). */
        @JvmStatic
        fun getTheme(): Int = com.vtosters.lite.R.style.AppTheme
    }
}
