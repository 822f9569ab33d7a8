/*
 * Turns a post into display rows, appended in a fixed order: its text or poster row, its
 * attachment rows, then for a repost the shared post's header, text and attachment rows. Each row
 * is a PostDisplayItem holding the entry it shows, the root entry of its block and a numeric view
 * type chosen here.
 */
package com.vk.newsfeed

import com.vk.core.util.MediaLoadingInfo
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.h0.AttachmentPostDisplayItem
import com.vk.newsfeed.h0.AttachmentsPostDisplayItem
import com.vk.newsfeed.h0.TextPostDisplayItem
import com.vtosters.lite.attachments.ArticleAttachment
import com.vtosters.lite.attachments.AudioAttachment
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.EventAttachment
import com.vtosters.lite.attachments.GeoAttachment
import com.vtosters.lite.attachments.LinkAttachment
import com.vtosters.lite.attachments.MarketAlbumAttachment
import com.vtosters.lite.attachments.MarketAttachment
import com.vtosters.lite.attachments.NarrativeAttachment
import com.vtosters.lite.attachments.NoteAttachment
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
        // The poster check comes first, so a post with a poster gets no text row even when it has
        // text; its attachment rows still follow.
        if (post.poster != null) {
            // The text of a post with a poster is shown on the poster's card.
            displayItems += PostDisplayItem(post, rootEntry, 75)
        } else if (post.text.isNotBlank()) {
            // A post in the feed shows its text cut; a post shown on its own (a preview) in full.
            displayItems += TextPostDisplayItem(post, rootEntry, context.isPreview(), !context.isPreview())
        }
        // The post is its own entry here, and the caller's rootEntry ties the rows to the block.
        displayItems += buildAttachmentItems(post.attachments, post, rootEntry, uiHash, processChildren, interact)
        // A post without a repost ends after its own rows.
        val repost = post.repost ?: return
        // The shared post under the post's own content: its header row (3), then its text and attachments.
        displayItems += PostDisplayItem(repost, rootEntry, 3)
        // The shared post's text row depends only on its text, and uses the same cut rule as the
        // post's own.
        if (repost.text.isNotBlank()) {
            displayItems += TextPostDisplayItem(repost, rootEntry, context.isPreview(), !context.isPreview())
        }
        // The shared post's attachments are built with the shared post as entry, under the same
        // root.
        displayItems += buildAttachmentItems(repost.attachments, repost, rootEntry, uiHash, processChildren, interact)
    }

    /** Whether a repost is shown as the one compact row (97) instead of its header and content; no toggle turns it on here. */
    fun isCompactRepostEnabled(): Boolean = false

    /** One row for the photos and videos of [attachments] (a grid for several), then one for each other kind. */
    fun buildAttachmentItems(
        attachments: List<Attachment>?,
        entry: NewsEntry,
        uiHash: String?,
        processChildren: Boolean,
        interact: PostInteract
    ): List<PostDisplayItem> = buildAttachmentItems(attachments, entry, entry, uiHash, processChildren, interact)

    /** The rows of [attachments] of [entry] (a post, or the post it shares) inside [rootEntry]'s block. */
    fun buildAttachmentItems(
        attachments: List<Attachment>?,
        entry: NewsEntry,
        rootEntry: NewsEntry,
        uiHash: String?,
        processChildren: Boolean,
        interact: PostInteract
    ): List<PostDisplayItem> {
        val items = ArrayList<PostDisplayItem>()
        // Null or empty attachments give an empty list.
        if (attachments.isNullOrEmpty()) return items
        // The media row always comes first, wherever the media sit in the list. For example,
        // photo, audio, video give one grid row (5) holding the photo and the video, then the
        // audio row (6). A single video gives 58, a single photo 50.
        val media = attachments.filter { it is PhotoAttachment || it is VideoAttachment }
        when {
            media.size > 1 -> items += AttachmentsPostDisplayItem(entry, rootEntry, 5, media)
            media.size == 1 -> items += AttachmentPostDisplayItem(entry, rootEntry, if (media[0] is VideoAttachment) 58 else 50, media[0])
        }
        // Photos, videos and unknown kinds reach else and add nothing, so media are never
        // repeated. position keeps the index in the full list, so in the example above the audio
        // row's position is 1.
        attachments.forEachIndexed { index, attachment ->
            val viewType = when (attachment) {
                is AudioAttachment -> 6
                // A GIF plays in its own row (7, AnimationHolder) while GIFs play by themselves; else an image or
                // GIF document with a picture is shown as the picture (11), another as a file row.
                is DocumentAttachment -> when {
                    "gif" == attachment.extension && MediaLoadingInfo.isGifAutoPlayEnabled() -> 7
                    (attachment.isImage() || attachment.type == 3) && attachment.preview != null -> 11
                    else -> 39
                }
                is PollAttachment -> 40
                is LinkAttachment -> {
                    // setRef runs while the view type is chosen, so building the rows also sets
                    // the link's ref and interact on the attachment itself.
                    attachment.setRef(uiHash, interact)
                    43
                }
                is MarketAttachment -> 46
                is SnippetAttachment -> if (attachment.bigImageSize.width >= BIG_SNIPPET_MIN_WIDTH) 42 else 41
                is ArticleAttachment -> 48
                is NoteAttachment -> 54
                is MarketAlbumAttachment -> 53
                is GeoAttachment -> 33
                is NarrativeAttachment -> 77
                is EventAttachment -> 81
                else -> return@forEachIndexed
            }
            items += AttachmentPostDisplayItem(entry, rootEntry, viewType, attachment).apply { position = index }
        }
        return items
    }

    /** A link card whose picture is at least this wide (px) is shown big (42), a smaller one beside its text (41). */
    private const val BIG_SNIPPET_MIN_WIDTH = 400
}
