/*
 * Shows a photo attachment as a center-cropped preview tile in an inflated frame layout, with an
 * optional badge and a posting overlay whose remove button reports to the preview listener.
 * Callers build it through create, then bind each attachment and may set an
 * AttachmentsPreviewInterfaces listener. Once a listener is set, taps go to it instead of the base
 * holder's click handling. The constrained flag, fixed at construction, decides whether images are
 * downscaled and whether they fade in.
 */
package com.vk.newsfeed.holders.zhukov

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.measure.ScaleType
import com.vk.dto.common.Attachment
import com.vk.dto.common.ImageSize
import com.vk.extensions.findOptionalView
import com.vk.extensions.inflate
import com.vk.extensions.visible
import com.vk.medianative.R
import com.vk.newsfeed.FrescoImageView
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewInterfaces
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewRow
import com.vtosters.lite.attachments.PhotoAttachment

open class PhotoHolder(layout: FrameLayout, stub: Int, constrained: Boolean = true)
    : BaseHolder(layout, stub), View.OnClickListener, AttachmentsPreviewRow
{

    protected val image: FrescoImageView = itemView.findViewById(R.id.image)
    protected var previewListener: AttachmentsPreviewInterfaces? = null
        private set
    private val badgeView: View? = itemView.findOptionalView(R.id.badge_view)
    // The lambda reads previewListener when tapped, not at construction, so a listener set later
    // still receives the remove click; with none set, the tap does nothing.
    private val postingHolder = PostingOverlayHolder(layout, View.OnClickListener {
        previewListener?.onRemoveClick(attachment)
    })


    init {
        image.setScaleType(ScaleType.CENTER_CROP)
        image.setPlaceholder(ColorDrawable(VKThemeHelper.resolveColor(R.attr.placeholder_icon_background)))
        image.setWithImageDownscale(constrained)
        // Unconstrained previews appear at once, without a fade.
        if (!constrained) image.setFadeDuration(0)
        itemView.setOnClickListener(this)
    }

    override fun setCancelClickListener(listener: View.OnClickListener?) {
        super<AttachmentsPreviewRow>.setCancelClickListener(listener)
    }

    override fun bind(attachment: Attachment) {
        // Attachments of other types are ignored, leaving whatever image was shown before.
        if (attachment is PhotoAttachment) {
            // Clears any local image left from an earlier bind before the remote sizes are set.
            image.setLocalImage(null as ImageSize?)
            val imageSize = attachment.photo.sizes
            image.setRemoteImage(imageSize.imageSizes)
            bindBadge(attachment)
        }
    }

    override fun setListener(listener: AttachmentsPreviewInterfaces?) {
        previewListener = listener
    }

    override fun setRemoveButtonVisible(active: Boolean) {
        postingHolder.setActive(active)
    }

    override fun setItemEnabled(enabled: Boolean) {
        super<AttachmentsPreviewRow>.setItemEnabled(enabled)
    }

    protected fun bindBadge(attachment: PhotoAttachment) {
        // If the layout has no badge_view, this does nothing.
        badgeView?.visible = attachment.photo.hasBadge
    }

    override fun onClick(v: View) {
        if (previewListener != null) {
            previewListener?.onAttachmentClick(attachment)
        } else {
            super.onClick(v)
        }
    }

    companion object {

        @JvmStatic
        protected fun findLayout(parent: ViewGroup): FrameLayout {
            return parent.inflate(R.layout.posting_photo_preview, false) as FrameLayout
        }

        fun create(parent: ViewGroup, constrained: Boolean): PhotoHolder {
            val holder = PhotoHolder(findLayout(parent), 0, constrained)
            // Only fills in a description when the layout provides none, so one set in the layout
            // is kept.
            if (holder.itemView.contentDescription == null) {
                holder.itemView.contentDescription = holder.itemView.context.getString(R.string.posting_photo_preview)
            }
            return holder
        }
    }

}
