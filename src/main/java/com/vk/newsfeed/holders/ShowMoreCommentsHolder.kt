/*
 * Renders a "show more comments" row whose spinner follows a State object carried in the display
 * item's extra. bind captures the State, and onBind copies its isLoading flag onto the view. A
 * click marks that same State as loading, shows the spinner and runs its callback, so a rebind of
 * the item keeps showing loading.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.isClickLocked
import com.vtosters.lite.LoadMoreCommentsView
import com.vk.medianative.R
import com.vtosters.lite.ui.posts.PostDisplayItem

class ShowMoreCommentsHolder(viewGroup: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.item_show_more_comments, viewGroup), View.OnClickListener {

    private val moreCommentsView = itemView.findViewById<LoadMoreCommentsView>(R.id.more_comments)

    private var state: ShowMoreCommentsHolder.State? = null

    init {
        moreCommentsView.setOnClickListener(this)
        moreCommentsView.setText(getString(R.string.show_more_comments))
    }

    override fun bind(obj: PostDisplayItem) {
        // The state (the item's extra) must be read before super.bind, since super.bind triggers onBind, which reads
        // state; a non-State payload leaves state null.
        state = obj.extra as? State
        super.bind(obj)
    }

    override fun onBind(entry: NewsEntry) {
        val state = state
        if(state != null && state.isLoading) {
            moreCommentsView.setLoading(true)
        } else {
            moreCommentsView.setLoading(false)
        }
    }

    override fun onClick(v: View?) {
        if (isClickLocked()) {
            return
        }

        // Repeated taps are blocked while a load started from this State is running; the holder
        // never clears isLoading, so the owner must reset it or supply a new State.
        if (state?.isLoading == true) {
            return
        }

        state?.isLoading = true
        moreCommentsView.setLoading(true)
        state?.onClickListener?.invoke()
    }

    data class State(
            var isLoading: Boolean = false,
            val onClickListener: (()->Unit)?
    )
}
