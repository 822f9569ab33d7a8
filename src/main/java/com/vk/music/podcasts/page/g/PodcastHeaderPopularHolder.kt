/*
 * Header row with a single charts button. The Boolean item only shows or hides that button. A
 * click is dropped while the click lock is active; otherwise it asks the screen contract to
 * refresh.
 */
package com.vk.music.podcasts.page.g

import android.view.View
import android.view.ViewGroup
import com.vk.extensions.isClickLocked as clickDisabler
import com.vk.extensions.findView
import com.vk.extensions.visible
import com.vk.music.podcasts.page.PodcastScreenContract
import com.vk.medianative.R

class PodcastHeaderPopularHolder(
    group: ViewGroup,
    private val contract: PodcastScreenContract
) : PodcastPageRecyclerHolder<Boolean>(2131559276, group),
    View.OnClickListener {

    private val button = itemView.findView<View>(R.id.to_charts)

    init {
        button.setOnClickListener(this)
    }

    override fun bind(item: Boolean) {
        setButtonVisible(item)
    }

    /**
     * Also callable outside bind to toggle the button directly.
     */
    fun setButtonVisible(visible: Boolean) {
        button.visible = visible
    }

    override fun onClick(v: View?) {
        if (clickDisabler()) return
        contract.refresh()
    }
}
