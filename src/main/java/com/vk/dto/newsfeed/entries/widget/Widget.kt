/*
 * A feed entry for a community widget; serializeTo writes widgetType then title, and CREATOR reads
 * them back in that same order, so the two writes must stay aligned with the two reads.
 */
package com.vk.dto.newsfeed.entries.widget

import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * A community app's widget in the feed; [widgetType] ("text", "list", "table", "tiles" ...) picks
 * the row that draws it (com.vk.common.view.WidgetViewFactory).
 */
class Widget(val widgetType: String, val title: String) : NewsEntry() {

    override fun getType(): Int = TYPE

    override fun serializeTo(s: Serializer) {
        s.writeString(widgetType)
        s.writeString(title)
    }

    companion object {
        const val TYPE = 21

        @JvmField
        val CREATOR = object : Serializer.Creator<Widget>() {
            // A null string read back becomes empty, since both fields are non-null.
            override fun createFromSerializer(s: Serializer) = Widget(s.readString() ?: "", s.readString() ?: "")

            override fun newArray(size: Int): Array<Widget?> = arrayOfNulls(size)
        }
    }
}
