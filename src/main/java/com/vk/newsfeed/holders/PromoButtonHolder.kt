/*
 * Binds a PromoButton's title and text and, on a tap, parses its url and hands it to the links
 * bridge to open.
 */
package com.vk.newsfeed.holders

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.bridges.LinksBridgeHolder
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.PromoButton
import com.vtosters.lite.R

/** A promo block's button (view type 32): its title and text; a tap opens its link. */
class PromoButtonHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent),
    View.OnClickListener {

    private val titleView: TextView = itemView.findViewById(R.id.simple_row_title)
    private val textView: TextView = itemView.findViewById(R.id.simple_row_text)

    init {
        // The whole row is the tap target, not a single view inside it.
        itemView.setOnClickListener(this)
    }

    override fun onBind(item: NewsEntry) {
        // Other entries set nothing here.
        val button = item as? PromoButton ?: return
        titleView.text = button.title
        textView.text = button.text
    }

    override fun onClick(v: View) {
        // A tap on a row bound to anything but a PromoButton does nothing.
        val button = item as? PromoButton ?: return
        LinksBridgeHolder.get().openUrl(v.context, Uri.parse(button.url), true)
    }
}
