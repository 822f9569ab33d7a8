/*
 * Binds a saved snippet into a middle-size card. The attachment falls back to converting item, and
 * nothing is bound unless it is a SnippetAttachment. Description and badge are set before
 * super.bind; the fave icon and image are set after it.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.findView
import com.vk.extensions.setVisible
import com.vk.fave.FaveConverter
import com.vtosters.lite.R

class FaveMiddleSnippetHolder(group: ViewGroup) : SnippetHolder(R.layout.fave_snippet_middle, group) {

    private val faveIconView : ImageView = itemView.findView(R.id.fave_icon)
    private val adView : View? = itemView.findView(R.id.badge)

    private val isFaveEntry: Boolean
        get() {
            // Reads the entry property rather than item, unlike the big holder.
            val item = entry
            if (item is FaveEntry) {
                return !item.faveItem.isSeen
            }
            return false
        }

    override fun bind(entry: NewsEntry) {
        ((attachment ?: FaveConverter.toAttachment(item))
                as? SnippetAttachment)?.let { att ->
            descriptionView.setVisible(if (att.isProduct()) (att.product?.price != 0L) else !att.description.isNullOrEmpty())

            adView?.setVisible(isFaveEntry)

            super.bind(entry)

            // The icon is shown when the snippet has no usable image
            val photo = att.photo
            // The fave icon stands in for the image when the photo is null, has no sizes, or its
            // sizes equal Image.EMPTY.
            faveIconView.setVisible(photo == null || photo.sizes.isEmpty() || photo.sizes == Image.EMPTY)
            val images = att.photo?.sizes?.images
            imageView.setLocalImage(null as ImageSize?)
            // Null when the snippet has no photo.
            imageView.setRemoteImage(images)
        }
    }
}
