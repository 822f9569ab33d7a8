/*
 * Every widget kind shares this one row, which shows the Widget's title, or nothing for other
 * entries. Rows are built only through create.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.widget.Widget
import com.vtosters.lite.R

/** A community widget block (view types 22–29 and 55, one a kind of widget): its title. */
class WidgetHolder private constructor(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent) {

    private val titleView: TextView = itemView.findViewById(R.id.simple_row_title)

    override fun onBind(item: NewsEntry) {
        // The title line is the only view bound, and the row wires no tap.
        titleView.text = (item as? Widget)?.title
    }

    companion object {
        /** The row of a widget of [viewType]'s kind (all draw their title). */
        @JvmStatic
        fun create(@Suppress("UNUSED_PARAMETER") viewType: Int, parent: ViewGroup) = WidgetHolder(parent)
    }
}
