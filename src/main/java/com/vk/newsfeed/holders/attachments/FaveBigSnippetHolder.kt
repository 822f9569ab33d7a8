/*
 * Binds a saved link or product snippet into a large card. bind reads the snippet from the
 * holder's FaveEntry item, not from the entry argument, and returns early when the content is not
 * a SnippetAttachment. It sizes the image and the info container to the same width. It then sets
 * description visibility and action button placement, calls super.bind, loads the image, and
 * finally updates the fave menu icon and badge. The image source and the fave button are set after
 * super.bind, so they are the last values written to those views.
 */
package com.vk.newsfeed.holders.attachments

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.vk.core.util.DrawableUtils
import com.vk.core.util.Screen
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.dpToPx
import com.vk.extensions.findView
import com.vk.extensions.setVisible
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.R

class FaveBigSnippetHolder(group: ViewGroup) : SnippetHolder(R.layout.fave_snippet_big, group) {

    private val faveIconView : ImageView = itemView.findView(R.id.fave_icon)
    /**
     * Nullable, so the badge may be absent from the layout; every use is null-safe.
     */
    private val adView : View? = itemView.findView(R.id.badge)

    init {
        // Half-dp border in the shared snippet border color, plus 4dp rounded corners.
        imageView.setBorder(SnippetHolder.borderColor, resources.dpToPx(0.5f).toFloat())
        imageView.setCornerRadius(resources.dpToPx(4f))
        imageView.setBackgroundResource(R.drawable.bg_snippet)
    }

    /**
     * True only for a FaveEntry whose fave item is unseen; any other item gives false.
     */
    private val isFaveEntry: Boolean
        get() {
            val item = item
            if (item is FaveEntry) {
                return !item.faveItem.isSeen
            }
            return false
        }

    /**
     * Without photo sizes the menu icon is tinted white and the fave icon is shown; with a photo
     * the tint is accent and the fave icon is hidden. The badge is updated even when the
     * attachment is not a snippet.
     */
    private fun updateFaveButton() {
        val attachment = attachment
        val item = item
        if (attachment is SnippetAttachment && item is FaveEntry) {
            val empty = attachment.photo == null || attachment.photo!!.sizes.isEmpty()

            menuButton?.setImageDrawable(DrawableUtils.getTintedDrawable(itemView.context, R.drawable.ic_fave, if (empty) R.color.white else R.color.accent))
            faveIconView.setVisible(empty)
        }

        adView?.setVisible(isFaveEntry)
    }

    override fun bind(entry: NewsEntry) {
        // An early return here also skips super.bind, so a non-snippet item leaves the views as
        // they were.
        val faveable = (item as? FaveEntry)?.faveItem?.content
        val snippetAttachment = (faveable as? SnippetAttachment) ?: return

        val imageWidth: Int
        val imageHeight: Int
        // Available width without the horizontal fave padding on both sides
        val contentWidth = with(BaseNewsEntryHolder) {
            getContentWidth(parent.context) - 2 * resources.getDimensionPixelOffset(R.dimen.fave_horizontal_padding)
        }
        if (snippetAttachment.photo != null && !snippetAttachment.photo!!.sizes.isEmpty()) {
            // Keep the image's aspect ratio, limited to the available width
            val imageSize = snippetAttachment.bigImageSize
            val itemWidth = Math.min(resources.dpToPx(imageSize.width), contentWidth)
            imageWidth = itemWidth - itemView.paddingLeft - itemView.paddingRight
            val itemHeight = Math.rint((imageWidth / (imageSize.width.toFloat() / imageSize.height.toFloat())).toDouble()).toInt()
            imageHeight = itemHeight
        } else {
            if (Screen.isTablet(itemView.context)) {
                imageWidth = contentWidth - itemView.paddingLeft - itemView.paddingRight
                imageHeight = Screen.dp(220)
            } else {
                imageWidth = -1
                imageHeight = Screen.dp(146)
            }
        }
        val layoutParams = imageView.layoutParams
        layoutParams?.let {
            it.width = imageWidth
            it.height = imageHeight
        }

        imageView.requestLayout()

        // The info block follows the image width; on phones that is -1, so it matches the parent
        // too.
        infoContainer.layoutParams?.let {
            infoContainer.layoutParams.width = imageWidth
        }

        titleView.maxLines = 2
        // Measured as one unbroken line. Example for a non-product with 600px image width and 12dp
        // = 24px: the limit is 552px, so a 500px title with a description keeps it visible, and a
        // 560px title hides it. Products skip both the width and the text checks.
        val titleWidth = titleView.paint.measureText(snippetAttachment.title)

        // The description is hidden when the title needs the full width, when there is no
        // description text, or when the product has a zero price
        descriptionView.visibility = if ((snippetAttachment.isProduct() || titleWidth <= imageWidth - 2 * resources.dpToPx(12f))
                && (snippetAttachment.isProduct() || !snippetAttachment.description.isNullOrEmpty())
                && !(snippetAttachment.isProduct() && snippetAttachment.product?.price == 0L)) View.VISIBLE else View.GONE

        // Each branch removes the rules of the other, because layout params stay on the views
        // between binds. Products anchor the button to the bottom of the description and free the
        // title's end. Other snippets end the title before the button and center the button
        // vertically.
        if (!TextUtils.isEmpty(snippetAttachment.buttonText) && actionButton != null) {
            val buttonParams = actionButton.layoutParams as RelativeLayout.LayoutParams
            val titleParam = titleView.layoutParams as RelativeLayout.LayoutParams
            if (snippetAttachment.isProduct()) {
                buttonParams.removeRule(RelativeLayout.CENTER_VERTICAL)
                buttonParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.snippet_description_text)
                titleParam.removeRule(RelativeLayout.START_OF)
            } else {
                titleParam.addRule(RelativeLayout.START_OF, R.id.snippet_action_button)
                buttonParams.removeRule(RelativeLayout.ALIGN_BOTTOM)
                buttonParams.addRule(RelativeLayout.CENTER_VERTICAL)
            }

            // Assigning the params again makes the changed rules take effect.
            actionButton.layoutParams = buttonParams
            titleView.layoutParams = titleParam
        }

        super.bind(entry)

        // A lambda, so isAdvertisement is read when the image view checks it, not once at bind
        // time.
        imageView.setIgnoreTrafficSaverPredicate { isAdvertisement }
        // Clears any local image so only the remote sizes below are shown.
        imageView.setLocalImage(null as ImageSize?)
        imageView.setRemoteImage(getImageSizes(snippetAttachment))

        updateFaveButton()
    }
}
