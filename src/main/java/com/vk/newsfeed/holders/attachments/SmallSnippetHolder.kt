/*
 * Renders a compact snippet card. It frames the picture with a thin accent-coloured border and
 * sets radii on two of its corners. It then shows the description and placeholder photo according
 * to the snippet's data, lets the base holder fill the text, and finally loads the remote picture
 * chosen by getImageSizes.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import android.widget.ImageView
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.dpToPx
import com.vk.extensions.setVisible
import com.vtosters.lite.R

class SmallSnippetHolder(group: ViewGroup) : SnippetHolder(R.layout.attach_snippet_link_small, group) {

    private val photoImage: ImageView? = itemView.findViewById(R.id.photo_image)

    init {
        imageView.setBorder(accentColor, resources.dpToPx(0.5F).toFloat())
        imageView.setCornerRadii(resources.dpToPx(2.0F), 0, resources.dpToPx(2.0F), 0)
    }

    override fun bind(entry: NewsEntry) {
        (attachment as? SnippetAttachment)?.let {
            // A product's description line holds its price, so it is hidden when the price is
            // zero. A missing product gives null != 0L, so the line stays shown.
            descriptionView.setVisible(if (it.isProduct) {
                it.product?.price != 0L
            } else !(it.description.isNullOrEmpty()))

            // The placeholder photo is shown only when the snippet has no photo or its photo has
            // no sizes.
            photoImage?.setVisible(it.photo == null || it.photo!!.sizes.isEmpty())

            super.bind(entry)

            imageView.setIgnoreTrafficSaverPredicate { isAdvertisement }
            // The local image is cleared first so that a previously bound image cannot linger
            // while the remote sizes load.
            imageView.setLocalImage(null as ImageSize?)
            imageView.setRemoteImage(getImageSizes(it))
        }
    }
}
