/*
 * Displays a selectable plain text block with link parsing and emoji replacement, taking the text
 * from a StringPostDisplayItem rather than from the news entry.
 */
package com.vk.newsfeed.holders

import android.text.TextUtils
import android.view.ViewGroup
import com.vk.common.links.LinkParser
import com.vk.core.view.links.LinkedTextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.emoji.Emoji
import com.vk.newsfeed.h0.StringPostDisplayItem
import com.vk.medianative.R
import com.vtosters.lite.ui.posts.PostDisplayItem

class SimpleTextHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.item_text_simple, parent) {
    private var text: CharSequence? = null
    private val textView: LinkedTextView = itemView.findViewById(R.id.text)

    init {
        textView.setCanShowMessageOptions(true)
        textView.setTextIsSelectable(true)
    }

    override fun bind(obj: PostDisplayItem) {
        // For any other display item type the text field keeps whatever it last held.
        if (obj is StringPostDisplayItem) {
            text = obj.text
        }
        super.bind(obj)
    }

    override fun onBind(entry: NewsEntry) {
        val text = Emoji.getInstance().replaceEmoji(LinkParser.parse(text, 779))
        // The text is set only when it differs from what the view already shows, so rebinding the
        // same content does not reset the view.
        if (!TextUtils.equals(text, textView.text)) {
            textView.text = text
        }
    }
}
