/*
 * Shows one suggested query as the text of the item's TextView, with a tinted icon at its start.
 */
package com.vk.music.m.o.a

import android.widget.TextView

import android.view.View

import com.vk.core.extensions.setDrawableStart
import com.vk.core.util.getTintedDrawable
import com.vk.music.ui.common.MusicViewHolder

/**
 * Requires the inflated item view to be a TextView; any other root fails the cast in init.
 */
class SearchSuggestionHolder(itemView: View) : MusicViewHolder<String>(itemView) {

    /**
     * Every bind overwrites the text, so a reused holder never keeps the previous suggestion.
     */
    override fun bind(data: String) {
        (itemView as TextView).text = data
    }

    /**
     * The tinted start drawable is set once per holder, not on every bind.
     */
    init {
        (itemView as TextView)
                .setDrawableStart(itemView.context.getTintedDrawable(2131232579, com.vtosters.lite.R.attr.icon_secondary))
    }
}
