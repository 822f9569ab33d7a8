/*
 * Single-item adapter for the draft entry. It remembers its only holder, so visibility changes
 * reach the view after it is created, and it gives a newly created holder the current visibility.
 */
package com.vk.newsfeed.k0.b.b

import android.view.ViewGroup

class PostingItemDraftAdapter(presenter: PostingItemDraftPresenter?) : BasePostingItemAdapter<PostingItemDraftHolder>(), PostingItemVisibilityView {
    var presenter: PostingItemDraftPresenter? = presenter
        private set
    private var holder: PostingItemDraftHolder? = null

    override fun onBindViewHolder(holder: PostingItemDraftHolder, position: Int) {
        holder.bind(Unit)
    }

    override fun getItemViewType(position: Int): Int {
        return 1106
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostingItemDraftHolder {
        // presenter must be non-null by the time a view is created, or !! throws; the new holder
        // receives the current isVisible, so state set before creation is not lost.
        return PostingItemDraftHolder(parent, presenter!!).also {
            holder = it
            it.setIsVisible(isVisible)
        }
    }

    override fun setIsVisible(visible: Boolean) {
        // Updates the inherited visibility state first, then forwards the change to the holder if
        // one exists.
        changeVisibility(visible)
        holder?.setIsVisible(visible)
    }
}
