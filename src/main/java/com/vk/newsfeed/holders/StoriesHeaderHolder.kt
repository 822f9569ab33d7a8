/*
 * Binds a stories header, showing the block's title, and passes taps on its action button on
 * through notifyViewClicked.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Stories
import com.vk.extensions.isClickLocked
import com.vk.medianative.R

/**
 * Заголовок с текстом и кнопкой
 */
class StoriesHeaderHolder(parent: ViewGroup) : BaseNewsEntryHolder<Stories>(R.layout.item_stories_header, parent), View.OnClickListener {

    private val titleView: TextView = itemView.findViewById(com.vk.medianative.R.id.title)
    private val actionButton: View = itemView.findViewById(R.id.action_button)

    init {
        actionButton.setOnClickListener(this)
    }

    override fun onBind(stories: Stories) {
        titleView.text = stories.title
    }

    override fun onClick(v: View) {
        // Locked clicks are dropped before the view is checked.
        if (isClickLocked()) return
        if (v === actionButton) {
            notifyViewClicked(actionButton)
        }
    }
}
