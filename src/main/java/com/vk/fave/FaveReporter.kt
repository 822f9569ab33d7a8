/*
 * Sends statistics events for what the user taps or opens in the saved items. Each call builds one
 * event, adds the entry's key and a detail about the item, and sends it at once.
 */
package com.vk.fave

import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.attachments.LinkAttachment
import com.vtosters.lite.data.Analytics

/** Reports what the user opens from the saved items to the statistics. */
object FaveReporter {

    /**
     * Records a link tap. The link field is filled only when item is a LinkAttachment; other
     * attachments are sent with a null link.
     */
    @JvmStatic
    fun reportLinkClick(entry: NewsEntry?, item: Attachment) {
        Analytics.event("fave_link_click")
            .put("item", entry?.getItemKey())
            .put("link", (item as? LinkAttachment)?.url)
            .send()
    }

    /** A saved item's row (or a part of it, its button ...) was tapped. */
    @JvmStatic
    fun reportItemClick(entry: NewsEntry?, item: Any?) {
        // The type is the item's simple class name, for example Good. A null item or entry is
        // still reported, with null fields, rather than skipped.
        Analytics.event("fave_item_click")
            .put("item", entry?.getItemKey())
            .put("type", item?.javaClass?.simpleName)
            .send()
    }

    /** A saved item was opened (its screen or page). */
    @JvmStatic
    fun reportOpen(entry: NewsEntry?, item: Any?) {
        Analytics.event("fave_open")
            .put("item", entry?.getItemKey())
            .put("type", item?.javaClass?.simpleName)
            .send()
    }
}
