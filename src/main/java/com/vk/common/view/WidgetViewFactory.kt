/*
 * Maps a widget's kind string to a fixed feed view type through a constant table, so each kind
 * always gets the same row.
 */
package com.vk.common.view

import com.vk.dto.newsfeed.entries.widget.Widget

/** Picks the feed row that draws a community app's widget, by the widget's kind. */
object WidgetViewFactory {

    /**
     * The lookup is exact and case-sensitive, so a kind that differs only in letter case misses
     * the map.
     */
    private val viewTypes = mapOf(
        "text" to 22, "list" to 23, "table" to 24, "tiles" to 25, "compact_list" to 26,
        "cover_list" to 27, "match" to 28, "matches" to 29, "donation" to 55
    )

    /** The row's view type (WidgetHolder's range of the feed adapter); -1, an empty row, for a kind it doesn't know. */
    @JvmStatic
    fun getViewType(widget: Widget): Int = viewTypes[widget.widgetType] ?: -1
}
