package com.vk.fave

import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.attachments.LinkAttachment

/** Turns what is shown in the saved items into the attachment it stands for. */
object FaveConverter {

    /** The saved link [url] (its [title] and [image] are not kept). */
    @JvmStatic
    fun fromLink(url: String, @Suppress("UNUSED_PARAMETER") title: String?, @Suppress("UNUSED_PARAMETER") image: Any?): LinkAttachment = LinkAttachment(url)

    /** The attachment a saved item's entry shows (a saved link's card ...), null for other entries. */
    @JvmStatic
    fun toAttachment(entry: NewsEntry?): Attachment? = (entry as? FaveEntry)?.faveItem?.content as? Attachment
}
