/*
 * Shows a placeholder layout whose title shows the empty-search text on every bind, whatever block
 * is bound.
 */
package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.events.CatalogEventsBus
import com.vtosters.lite.R

/** A block that holds nothing: an icon and "nothing found". */
class PlaceholderVh(private val eventsBus: CatalogEventsBus) : CatalogViewHolder {
    private var title: TextView? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.catalog_placeholder, parent, false)
        title = view.findViewById(R.id.title)
        return view
    }

    override fun bind(block: UIBlock) {
        // The same text is set for every block. Before createView, or when the layout has no title
        // view, nothing is set.
        title?.setText(R.string.music_search_empty)
    }

    override fun unbind() {}
}
