/*
 * Binds a snippet attachment into a large image card and sizes it before handing off to the shared
 * snippet binding. bind first works out a display width from the image's own size and the feed
 * content width, then a capped height. It then decides whether the description shows and how the
 * title and action button are arranged. Only after that does it call the base bind and load the
 * remote image. The remove and favourite buttons are toggled together so the two are never shown
 * at once.
 */
package com.vk.newsfeed.holders.attachments

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.dpToPx
import com.vk.extensions.setVisible
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewRow
import com.vtosters.lite.R

class BigSnippetHolder(group: ViewGroup) : SnippetHolder(R.layout.big_snippet_attachment, group), AttachmentsPreviewRow {

    /**
     * Receives the listener passed to setOnClickListener, instead of the whole item getting it.
     */
    private val removeButton = itemView.findViewById<View>(R.id.remove_button)
    private val imageLayout: View = itemView.findViewById(R.id.image_layout)
    /**
     * Nullable, so the button and title repositioning in bind is skipped when the layout has no
     * such view.
     */
    private val descriptionLayout: View? = itemView.findViewById(R.id.action_button)

    init {
        with(resources) {
            // A 0.5 dp border plus 2 dp left and top image margins are set once per holder, not on
            // every bind.
            imageView.setBorder(SnippetHolder.borderColor, dpToPx(0.5f).toFloat())
            imageView.setImageMargins(dpToPx(2f), dpToPx(2f), 0, 0)
        }
    }

    override fun bind(announcement: NewsEntry) {
        val attachment = attachment
        if (attachment is SnippetAttachment) {
            val imageSize = attachment.bigImageSize

            val snippetWidth = resources.dpToPx(imageSize.width.toFloat())
            // The card is no wider than the image's width taken as dp, nor than the content width
            // less the post padding on both sides.
            val maxWidth = Math.min(
                snippetWidth,
                BaseNewsEntryHolder.getContentWidth(parent.getContext()) - 2 * resources.getDimensionPixelOffset(
                    R.dimen.post_padding
                )
            )
            val imagePadding = itemView.paddingLeft + itemView.paddingRight
            val width = maxWidth - imagePadding
            // The image height never exceeds width / maxRatio
            val maxRatio = 2.2375f
            // Taking the larger of the image's ratio and maxRatio caps the height: a 1000x500
            // image (ratio 2) at width 716 uses 2.2375 and gets height rint(716 / 2.2375) = 320.
            val ratio = Math.max(imageSize.width.toFloat() / imageSize.height, maxRatio)
            val height = Math.rint((width / ratio).toDouble()).toInt()

            imageView.layoutParams?.apply {
                this.width = width
                this.height = height
            }
            imageLayout.layoutParams?.apply {
                this.width = width
            }

            with(titleView) {
                maxLines = 2

                val titleWidth = paint.measureText(attachment.title)

                // Убираем описание, если оно не влезает
                descriptionView.visibility = when {
                    // For non-products the description is dropped when the title text is wider
                    // than the card less 12 dp on each side, or when the description is empty; for
                    // products it is dropped when the product status is 0.
                    !attachment.isProduct() && titleWidth > width - 2 * this@BigSnippetHolder.resources.dpToPx(12f) -> View.GONE
                    !attachment.isProduct() && attachment.description.isNullOrEmpty() -> View.GONE
                    attachment.isProduct() && attachment.product?.status == 0 -> View.GONE
                    else -> View.VISIBLE
                }

                // Двигаем кнопку и заголовок
                val actionButton = descriptionLayout
                // Layout rules stay on the views between binds, so each branch removes the rule
                // the other branch adds.
                if (!TextUtils.isEmpty(attachment.buttonText) && actionButton != null) {
                    val buttonParams = actionButton.layoutParams as RelativeLayout.LayoutParams
                    val titleParams = titleView.layoutParams as RelativeLayout.LayoutParams
                    // Products put the button at the bottom of the description container and free
                    // the title's end; other snippets centre the button vertically and end the
                    // title before it.
                    if (attachment.isProduct()) {
                        buttonParams.removeRule(RelativeLayout.CENTER_VERTICAL)
                        buttonParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.description_container)
                        titleParams.removeRule(RelativeLayout.START_OF)
                    } else {
                        titleParams.addRule(RelativeLayout.START_OF, R.id.action_button)
                        buttonParams.removeRule(RelativeLayout.ALIGN_BOTTOM)
                        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL)
                    }
                    // Reassigning the params makes the views lay out again with the changed rules.
                    actionButton.layoutParams = buttonParams
                    titleView.layoutParams = titleParams
                }
            }

            super.bind(announcement)

            imageView.setIgnoreTrafficSaverPredicate { isAdvertisement }
            // Clears any local image so that only the remote sizes are shown.
            imageView.setLocalImage(null as ImageSize?)
            imageView.setRemoteImage(getImageSizes(attachment))
        }
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        removeButton.setOnClickListener(listener)
    }

    override fun setRemoveButtonVisible(visible: Boolean) {
        removeButton.setVisible(visible)
        faveButton?.let {
            // The favourite button appears only when the remove button is hidden and
            // shouldShowFave allows it.
            val showFave = shouldShowFave() && !visible
            it.setVisible(showFave)
        }
    }

    companion object
}
