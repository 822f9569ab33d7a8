/*
 * Binds like SnippetHolder, then hides the description and loads the snippet's remote picture. The
 * image view's border and corners are set once in init.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.dpToPx
import com.vk.extensions.setVisible
import com.vtosters.lite.R

/**
 * A link card in one line (view type 83): a small square picture beside the title and the site,
 * no description.
 */
class CompactSnippetHolder(parent: ViewGroup) : SnippetHolder(R.layout.attach_snippet_compact, parent) {

    init {
        // A half-dp border in the holder's borderColor and 4 dp corners are set here once, not on
        // every bind.
        imageView.setBorder(borderColor, resources.dpToPx(0.5f).toFloat())
        imageView.setCornerRadius(resources.dpToPx(4f))
    }

    override fun bind(entry: NewsEntry) {
        val snippet = attachment as? SnippetAttachment ?: return
        super.bind(entry)
        // Hidden after super.bind so the parent's binding cannot leave it visible.
        descriptionView.setVisible(false)
        imageView.setIgnoreTrafficSaverPredicate { isAdvertisement }
        imageView.setLocalImage(null as ImageSize?)
        imageView.setRemoteImage(getImageSizes(snippet))
    }
}
