/*
 * Keeps the attachment and its index before the base bind runs, so a subclass's onBind can read
 * them. The standalone bind(Attachment) skips PostDisplayItem entirely and calls onBind directly.
 * Because of the setters' visibility, only this class and its subclasses set the attachment, and
 * only this class sets the index.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.h0.AttachmentPostDisplayItem
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * A row showing one attachment of an entry (view types of PostDisplayItemsHelper's attachment rows):
 * the item's [attachment] is kept before the row binds its entry. The composer's previews bind an
 * attachment alone through [bind] (Attachment).
 */
abstract class BaseAttachmentHolder : BaseNewsEntryHolder<NewsEntry> {

    constructor(view: View, parent: ViewGroup) : super(view, parent)

    constructor(@LayoutRes layoutRes: Int, parent: ViewGroup) : super(layoutRes, parent)

    /** The attachment the row shows, null before the first bind. */
    var attachment: Attachment? = null
        protected set

    /** Index of the attachment in its entry's attachments. */
    var itemPosition: Int = 0
        private set

    /** The row is of an ad or a post marked as one. */
    protected val isAdvertisement: Boolean
        get() = isFlagged()

    /** The entry whose attachment the row shows (a post, or the post it shares). */
    protected val newsEntry: NewsEntry?
        get() = item

    override fun bind(item: PostDisplayItem) {
        // A display item that is not an AttachmentPostDisplayItem sets attachment to null, so
        // subclasses have to expect null.
        attachment = (item as? AttachmentPostDisplayItem)?.attachment
        itemPosition = item.position
        // Both fields are set before super.bind so that anything it calls already sees this item's
        // attachment and index.
        super.bind(item)
    }

    /** Shows [attach] with no entry around it (the composer's attachment previews). */
    open fun bind(attach: Attachment) {
        attachment = attach
        // If no entry was bound before, onBind receives NoEntry, so it is never called with null.
        onBind(item ?: NoEntry)
    }

    /** The entry of an attachment shown alone. */
    private object NoEntry : NewsEntry() {
        /**
         * Type -1 and an empty serializeTo: this class only hands it to onBind and never writes it
         * anywhere.
         */
        override fun getType(): Int = -1
        override fun serializeTo(s: com.vk.core.serialize.Serializer) {}
    }
}
