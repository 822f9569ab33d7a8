/*
 * Shows a single photo attachment of a feed post, sized from the best-fitting image size, and
 * opens it in the full-screen image viewer on tap. onBind sets the image's layout size and its
 * remote sources. For ShitAttachment entries, onClick opens an ad. For other entries, it collects
 * the entry's photos and image documents and starts a viewer session at the tapped one. The inner
 * PhotoViewerHelper gives the viewer this holder's view for the opened position and the parent's
 * bounds. On dismissal it clears the stored session so a later tap can open a new one.
 */
package com.vk.newsfeed.holders.attachments

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import com.vk.api.base.utils.ImageUtils
import com.vk.bridges.ImageViewer
import com.vk.bridges.ImageViewerBridge
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.measure.ScaleType
import com.vk.core.util.toActivity
import com.vk.dto.common.Attachment
import com.vk.dto.common.AttachmentWithMedia
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.WithAttachments
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.extensions.dpToPx
import com.vk.extensions.setClickListener
import com.vk.extensions.setVisible
import com.vk.extensions.viewRect
import com.vk.newsfeed.FrescoImageView
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AlbumAttachment
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.data.PostInteract
import com.vtosters.lite.utils.AdsUtil
import kotlin.math.round

class SinglePhotoHolder(parent: ViewGroup) : BaseAttachmentHolder(R.layout.post_photo, parent), View.OnClickListener {

    private val imageView = itemView.findViewById<FrescoImageView>(R.id.image)
    private val badgeView = itemView.findViewById<View>(R.id.badge)
    /**
     * Created on first use and then reused for every viewer session opened from this holder.
     */
    private val callback by lazy { PhotoViewerHelper() }
    /**
     * Non-null while a viewer session from this holder is open; during that time onClick opens no
     * new one, and onDismiss sets it back to null.
     */
    private var viewer: ImageViewer.ImageViewerSession<*>? = null

    init {
        imageView.setScaleType(ScaleType.CENTER_CROP)
        imageView.setPlaceholder(ColorDrawable(VKThemeHelper.resolveColor(R.attr.placeholder_icon_foreground)))
        imageView.setClickListener(this)
    }

    override fun onBind(entry: NewsEntry) {
        val att = attachment as? PhotoAttachment ?: return

        val contentWidth = BaseNewsEntryHolder.getContentWidth(parent.context)

        val photo = att.photo

        // Prefer the known size variants, fall back to every available image
        val attachments = photo.sizes.images.filter { ImageSize.SIZES.contains(it.type) }.takeIf { it.isNotEmpty() }
                ?: photo.sizes.images

        val bestSize = ImageUtils.findBestSize(attachments, contentWidth, contentWidth)
        val params = imageView.layoutParams

        // Wide case: width is the best size's width in dp, converted to pixels and capped at the
        // content width, with height taken from the ratio. Example: content width 1000 px, an 800
        // by 400 size at density 2 gives min(1000, 1600) = 1000 and ratio 2, so the height is 500.
        if (bestSize != null) {
            val w = bestSize.width
            val h = bestSize.height
            val ratio = w.toFloat() / h
            val ww = Math.min(contentWidth, resources.dpToPx(w.toFloat()))

            // Very tall images get a doubled height and a width that keeps their aspect ratio
            if (ratio > 0.5) {
                params?.apply {
                    width = ww
                    height = round(ww / ratio).toInt()
                }
            } else {
                params?.apply {
                    width = (ww * 2 * ratio).toInt()
                    height = ww * 2
                }
            }
        } else {
            // Fixed 135 by 100 dp when no size is chosen, for example when the image list is
            // empty.
            params?.apply {
                width = resources.dpToPx(135f)
                height = resources.dpToPx(100f)
            }
        }

        imageView.setIgnoreTrafficSaverPredicate { isAdvertisement }
        imageView.setLocalImage(null as ImageSize?)
        imageView.setRemoteImage(attachments)
        badgeView.setVisible(photo.overlay)
    }

    override fun onClick(v: View) {
        val entry = newsEntry
        if (entry is ShitAttachment) {
            val context = parent.context
            if (context != null) {
                AdsUtil.openAd(context, entry)
            }
        } else if (viewer != null) {
            // viewer is already exists
        } else {
            // Attachments that are not AttachmentWithMedia make the tap do nothing.
            val att = attachment as? AttachmentWithMedia ?: return

            when (entry) {
                is WithAttachments -> {
                    entry.attachments?.let { localPhotos ->

                        postInteract?.track(PostInteract.Type.open_photo)

                        val photos = ArrayList<Attachment>(localPhotos.size)
                        var position = 0

                        // position becomes the number of items already collected at the moment the
                        // tapped attachment is met by identity, which is its index in photos.
                        // Example: [photo A, album, image doc B, tapped photo C] gives photos [A,
                        // B, C] and position 2.
                        for (i in localPhotos.indices) {
                            val item = localPhotos[i]
                            if (att === item) {
                                position = photos.size
                            }

                            // AlbumAttachment items are left out, and documents are added only
                            // when isImage() is true.
                            if (item is PhotoAttachment && item !is AlbumAttachment) {
                                photos.add(item)
                            } else {
                                if (item is DocumentAttachment && item.isImage()) {
                                    photos.add(item)
                                }
                            }
                        }

                        val context = parent.context
                        if (context != null) {
                            context.toActivity()?.run {
                                // The position is set before show so that getViewForPosition can
                                // match the opened item.
                                callback.setPosition(position)
                                viewer = ImageViewerBridge.get().show(position, photos, this, callback)
                            }
                        }
                    }
                }
            }
        }
    }

    inner class PhotoViewerHelper : ImageViewer.ViewerCallback {
        private var position = -1

        override fun getViewForPosition(i: Int): View? =
                if (position == i) {
                    itemView
                } else {
                    null
                }

        override fun getViewerBounds(): Rect? {
            // The viewer's bounds are the parent view's rectangle, or null when there is no
            // parent.
            val context = parent
            return context?.viewRect()
        }

        fun setPosition(position: Int) {
            this.position = position
        }

        override fun onDismiss() {
            // Clearing viewer lets the next tap open a new session.
            viewer = null
            position = -1
        }

    }
}
