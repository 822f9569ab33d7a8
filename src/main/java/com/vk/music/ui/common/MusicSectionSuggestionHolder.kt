/*
 * Shows one search suggestion as a text view with a tinted leading icon, and reports each tap
 * together with the tapped view. The secondary constructor supplies the default slider hint layout
 * and the 16 dp search icon. bind sets the title text, and the click handler reads the holder's
 * current item at tap time.
 */
package com.vk.music.ui.common

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.vk.core.extensions.setOnClick as setClickHandler
import com.vk.core.extensions.setTintedDrawable
import com.vk.core.utils.MediaFormatter
import com.vk.dto.music.SearchSuggestion
import com.vk.music.R

class MusicSectionSuggestionHolder(
        @LayoutRes layoutId: Int,
        @DrawableRes drawableRes: Int,
        parent: ViewGroup,
        private val onItemClick: (Pair<View, SearchSuggestion>) -> Unit
) : MusicViewHolder<SearchSuggestion>(layoutId, parent) {
    /**
     * Kotlin runs property initializers and init blocks in source order, so this property must
     * stay above the init block that uses it.
     */
    private val titleView: TextView = itemView.findViewById(R.id.search_suggestion)

    constructor(
            parent: ViewGroup,
            onItemClick: (Pair<View, SearchSuggestion>) -> Unit
    ) : this(
            R.layout.catalog_common_slider_search_hint_item,
            R.drawable.ic_search_16,
            parent,
            onItemClick
    )

    override fun bind(data: SearchSuggestion) {
        // An empty highlight shows the plain title. Otherwise MediaFormatter marks the highlight
        // within the title, using the text_secondary color attribute.
        titleView.text = if (data.highlightText().isNotEmpty()) {
            MediaFormatter.formatWithHighlight(
                    itemView.context,
                    data.getTitle(),
                    data.highlightText(),
                    R.attr.text_secondary
            )
        } else {
            data.getTitle()
        }
    }

    init {
        titleView.setTintedDrawable(drawableRes, R.attr.button_outline_foreground)
        titleView.setClickHandler {
            // When currentItem() returns null, for example before any bind, the tap invokes
            // nothing.
            currentItem()?.let { onItemClick.invoke(titleView to it) }

        }
    }


}
