package com.vk.newsfeed

import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.h0.AttachmentPostDisplayItem
import com.vk.newsfeed.h0.AttachmentsPostDisplayItem
import com.vk.newsfeed.h0.TextPostDisplayItem
import com.vtosters.lite.attachments.AudioAttachment
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.EventAttachment
import com.vtosters.lite.attachments.GeoAttachment
import com.vtosters.lite.attachments.LinkAttachment
import com.vtosters.lite.attachments.MarketAttachment
import com.vtosters.lite.attachments.NarrativeAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.PollAttachment
import com.vtosters.lite.attachments.VideoAttachment
import com.vtosters.lite.data.PostInteract
import com.vtosters.lite.ui.posts.PostDisplayContext
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * The rows of a post's content, for PostDisplayItemsBuilder: its text, then its attachments (the
 * photos and videos as one picture or a grid, then each other attachment on a row of its kind).
 * The view types are those of PostDisplayItemsAdapter.
 */
object PostDisplayItemsHelper {

    @JvmStatic
    val instance: PostDisplayItemsHelper
        get() = this

    /** Adds [post]'s content rows, as part of [rootEntry]'s block, to [displayItems]. */
    fun addPostContent(
        displayItems: MutableList<PostDisplayItem>,
        post: Post,
        rootEntry: NewsEntry,
        processChildren: Boolean,
        uiHash: String?,
        interact: PostInteract,
        context: PostDisplayContext
    ) {
        if (post.text.isNotBlank()) {
            // A post in the feed shows its text cut; a post shown on its own (a preview) in full.
            displayItems += TextPostDisplayItem(post, rootEntry, context.isPreview(), !context.isPreview())
        }
        displayItems += buildAttachmentItems(post.attachments, rootEntry, uiHash, processChildren, interact)
    }

    /** One row for the photos and videos of [attachments] (a grid for several), then one for each other kind. */
    fun buildAttachmentItems(
        attachments: List<Attachment>?,
        entry: NewsEntry,
        uiHash: String?,
        processChildren: Boolean,
        interact: PostInteract
    ): List<PostDisplayItem> {
        val items = ArrayList<PostDisplayItem>()
        if (attachments.isNullOrEmpty()) return items
        val media = attachments.filter { it is PhotoAttachment || it is VideoAttachment }
        when {
            media.size > 1 -> items += AttachmentsPostDisplayItem(entry, entry, 5, media)
            media.size == 1 -> items += AttachmentPostDisplayItem(entry, entry, if (media[0] is VideoAttachment) 58 else 50, media[0])
        }
        attachments.forEachIndexed { index, attachment ->
            val viewType = when (attachment) {
                is AudioAttachment -> 6
                is DocumentAttachment -> 39
                is PollAttachment -> 40
                is LinkAttachment -> {
                    attachment.setRef(uiHash, interact)
                    43
                }
                is MarketAttachment -> 46
                is GeoAttachment -> 33
                is NarrativeAttachment -> 77
                is EventAttachment -> 81
                else -> return@forEachIndexed
            }
            items += AttachmentPostDisplayItem(entry, entry, viewType, attachment).apply { position = index }
        }
        return items
    }
}
