/*
 * Reuses the snippet binding from SnippetHolder, then replaces the image with the snippet's remote
 * sizes. The subclass's ad views are refreshed last, after everything else is bound.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * A link card of a product (a good of a shop or a mini app): the snippet's rows with the price in
 * place of the description, its picture loaded at the card's size, and the views that mark an ad
 * or an unseen saved item, which a subclass updates in [updateAdvertisementViews].
 */
abstract class BaseProductSnippetHolder(@LayoutRes layoutRes: Int, group: ViewGroup) : SnippetHolder(layoutRes, group) {

    override fun bind(entry: NewsEntry) {
        // Non-snippet attachments return before anything runs, including the parent bind.
        val snippet = attachment as? SnippetAttachment ?: return
        super.bind(entry)
        // The predicate reads isAdvertisement on each check, so it follows the entry bound at that
        // time.
        imageView.setIgnoreTrafficSaverPredicate { isAdvertisement }
        // The local image is cleared first so that only the remote sizes are shown.
        imageView.setLocalImage(null as ImageSize?)
        imageView.setRemoteImage(getImageSizes(snippet))
        updateAdvertisementViews()
    }

    /** Shows or hides the views that depend on what the row shows (an ad, a saved item not seen yet). */
    open fun updateAdvertisementViews() {}
}
