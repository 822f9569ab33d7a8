/*
 * Binds a saved product snippet into a large card with a rounded image and a badge. bind takes the
 * holder's attachment, or converts the entry when there is none, and continues only for a
 * SnippetAttachment. It sizes the image before calling super.bind. The badge is refreshed with the
 * other advertisement views and shows only for a FaveEntry whose fave item is not yet seen.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.dpToPx
import com.vk.extensions.findView
import com.vk.extensions.setVisible
import com.vk.fave.FaveConverter
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.R

class FaveBigProductSnippetHolder(group: ViewGroup) : BaseProductSnippetHolder(R.layout.fave_post_product_snippet, group), View.OnClickListener {
    private val badgeView: TextView
    init {
        // All four corners get the same 4dp radius.
        imageView.setCornerRadii(
                resources.dpToPx(4f),
                resources.dpToPx(4f),
                resources.dpToPx(4f),
                resources.dpToPx(4f))

        badgeView = itemView.findView(R.id.badge)
    }

    /**
     * Uses the snippet's size when given, otherwise a fixed fallback. Example: image width
     * converts to 1200px, content width is 1000px, no item padding; itemWidth is 1000, ratio 1.5,
     * height rint(1000/1.5) = 667.
     */
    private fun updateImageSize(imageSize: ImageSize?) {
        var imageWidth: Int
        val imageHeight: Int
        // Available width without the horizontal fave padding on both sides
        val contentWidth = with(BaseNewsEntryHolder) {
            getContentWidth(parent.context) - 2 * resources.getDimensionPixelOffset(R.dimen.fave_horizontal_padding)
        }
        if (imageSize != null) {
            // Keep the image's aspect ratio, limited to the available width
            val itemWidth = Math.min(resources.dpToPx(imageSize.width), contentWidth)
            imageWidth = itemWidth - itemView.paddingLeft - itemView.paddingRight
            val itemHeight = Math.rint((imageWidth / (imageSize.width.toFloat() / imageSize.height.toFloat())).toDouble()).toInt()
            imageHeight = itemHeight
        } else {
            if (Screen.isTablet(itemView.context)) {
                imageWidth = contentWidth - itemView.paddingLeft - itemView.paddingRight
                imageHeight = Screen.dp(220)
            } else {
                // -1 is MATCH_PARENT, so on phones the fallback image fills the row width at a
                // fixed 146dp height.
                imageWidth = -1
                imageHeight = Screen.dp(146)
            }
        }
        val imageParams = imageView.layoutParams
        // With no layout params the computed size is dropped, but the layout request below still
        // runs.
        imageParams?.let {
            imageParams.width = imageWidth
            imageParams.height = imageHeight
        }
        imageView.requestLayout()
    }

    /**
     * False for any item that is not a FaveEntry; otherwise true while the fave item is unseen.
     */
    private val isNotAdvertisement: Boolean
        get() {
            val item = item
            if (item is FaveEntry) {
                val faveable = item.faveItem
                return !faveable.isSeen
            }
            return false
        }

    override fun bind(entry: NewsEntry) {
        // If the attachment is not a SnippetAttachment, nothing is bound, not even super.bind.
        var entryAttachment = attachment
        if (entryAttachment == null) {
            entryAttachment = FaveConverter.toAttachment(entry)
        }

        (entryAttachment as? SnippetAttachment)?.let { att ->
            val photo = att.photo
            val images = photo?.sizes?.images
            var size: ImageSize? = null
            // The big image size is used only when the photo has a non-empty image list; otherwise
            // the fallback sizes apply.
            if (!images.isNullOrEmpty()) {
                size = att.bigImageSize
            }
            updateImageSize(size)
            // Runs after the image size is set, so the base binding sees the final layout params.
            super.bind(entry)
        }
    }

    override fun updateAdvertisementViews() {
        super.updateAdvertisementViews()
        badgeView.setVisible(isNotAdvertisement)
    }
}
