/*
 * Shows the draft row when PostingInteractor has a saved draft, and opens the composer for it;
 * update must be called again whenever the draft may have changed.
 */
package com.vk.newsfeed.k0.b.b

import android.content.Context
import com.vk.newsfeed.posting.PostingFragmentBuilder
import com.vk.newsfeed.posting.PostingInteractor

/** The draft row's presenter: the row shows while an unsent post is kept, and opens it in the composer. */
class PostingItemDraftPresenter(private val context: Context) {

    /** The row it shows or hides (its adapter, which is made with the presenter). */
    var view: PostingItemVisibilityView? = null

    fun update() {
        // Does nothing until view is set.
        view?.setIsVisible(PostingInteractor.getInstance().loadDraft() != null)
    }

    /** The composer takes up the kept draft when it opens. */
    fun openDraft() {
        PostingFragmentBuilder.create().navigate(context)
    }
}
