/*
 * Fills the new post row and opens the composer; start must run after view is set, since each call
 * is skipped while view is null.
 */
package com.vk.newsfeed.k0.b.b

import android.content.Context
import com.vk.newsfeed.posting.PostingFragmentBuilder
import com.vtosters.lite.R
import com.vtosters.lite.auth.VKAccountManager

/**
 * The "new post" row's presenter: the row shows "What's new?" beside the user's photo and opens the
 * composer. Live streams and stories are not in this app, so their buttons stay hidden and do nothing.
 */
class PostingItemNewPostPresenter(private val context: Context) {

    /** The row it fills (its adapter, which is made with the presenter). */
    var view: PostingItemNewPostView? = null

    fun start() {
        view?.setTitle(context.getString(R.string.posting_item_whats_new))
        // The avatar url is read from the current account each time start runs.
        view?.setAvatar(VKAccountManager.getCurrent().photo)
        view?.setLiveVisible(false)
        view?.setStoryVisible(false)
    }

    fun openNewPost() {
        PostingFragmentBuilder.create().navigate(context)
    }

    /** The composer picks its photos itself (its photo item). */
    fun openGallery() {
        // Makes the gallery button behave exactly like a tap on the row.
        openNewPost()
    }

    fun openLive() {}

    fun openStory() {}
}
