/*
 * Feeds a grid of attachment tiles. Each attachment maps to a view type, the type picks a holder
 * factory, and getItemSize gives the grid each tile's pixel size. All reads go through
 * getAttachments, which subclasses may override and which turns a null list into an empty one.
 * Photos, videos, albums, market albums and documents are handled. Other attachment types get type
 * -1, no holder and no size.
 */
package com.vk.newsfeed.adapters

import android.view.ViewGroup
import base.core.utils.images.ImageSizeExt
import com.vk.core.util.AppContextHolder
import com.vk.dto.common.Attachment
import com.vk.extensions.dpToPx
import com.vk.im.ui.views.image_zhukov.ZhukovAdapter
import com.vk.im.ui.views.image_zhukov.ZhukovItemSize
import com.vk.newsfeed.holders.zhukov.BaseHolder
import com.vk.newsfeed.holders.zhukov.DocThumbHolder
import com.vk.newsfeed.holders.zhukov.MarketAlbumHolder
import com.vk.newsfeed.holders.zhukov.PhotoAlbumHolder
import com.vk.newsfeed.holders.zhukov.PhotoHolder
import com.vk.newsfeed.holders.zhukov.VideoHolder
import com.vtosters.lite.attachments.AlbumAttachment
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.MarketAlbumAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.VideoAttachment

/**
 * These values are read once from AppContextHolder.context's resources when this file's
 * declarations are first used, and then cached. Images default to 135 by 100 dp and videos to 360
 * by 179 dp.
 */
private val defaultWidth = AppContextHolder.context.resources.dpToPx(135f)
private val defaultHeight = AppContextHolder.context.resources.dpToPx(100f)

private val videoDefaultWidth = AppContextHolder.context.resources.dpToPx(360f)
private val videoDefaultHeight = AppContextHolder.context.resources.dpToPx(179f)

/**
 * Адаптер вложений для сетки изображений
 */
open class ImagesAdapter : ZhukovAdapter<BaseHolder>() {
    companion object {
        val DEFAULT_WIDTH
            get() = defaultWidth
        val DEFAULT_HEIGHT: Int
            get() = defaultHeight
        val VIDEO_DEFAULT_WIDTH: Int
            get() = videoDefaultWidth
        val VIDEO_DEFAULT_HEIGHT: Int
            get() = videoDefaultHeight
    }

    private var attachments: List<Attachment>? = null
    private var enabled = true
    private var clickListener: BaseHolder.ClickListener? = null

    override fun getItemCount(): Int {
        return getAttachments().size
    }

    override fun getItemViewType(position: Int): Int {
        var type = -1
        // when takes the first matching branch, so an object that is both an AlbumAttachment and a
        // PhotoAttachment gets type 2. Codes 0 to 5 must match the branches of onCreateViewHolder.
        when (val attachment = getAttachments()[position]) {
            is AlbumAttachment -> type = 2
            is PhotoAttachment -> type = 0
            is VideoAttachment -> type = 1
            is MarketAlbumAttachment -> type = 3
            is DocumentAttachment -> {
                // GIF documents get their own type so that they are built by createGif instead of
                // create.
                type = if (attachment.isGif) {
                    5
                } else {
                    4
                }
            }
        }
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder? {
        return when (viewType) {
            // enabled is read only here, so setEnabled affects holders created afterwards, not
            // ones already made.
            0 -> PhotoHolder.create(parent, enabled)
            1 -> VideoHolder.create(parent, enabled)
            2 -> PhotoAlbumHolder.create(parent, enabled)
            3 -> MarketAlbumHolder.create(parent, enabled)
            4 -> DocThumbHolder.create(parent, enabled)
            5 -> DocThumbHolder.createGif(parent, enabled)
            else -> null
        }
    }

    // Each dimension falls back on its own. For example, a photo whose best size is 800 wide and 0
    // high gets 800 by defaultHeight. An attachment of another type, or a position out of range,
    // leaves sz unchanged.
    override fun getItemSize(position: Int, sz: ZhukovItemSize) {
        val am = getAttachments().getOrNull(position)

        if (am is PhotoAttachment) {
            val ps = ImageSizeExt.pickBest(am.photo.sizes.imageSizes)
            val width = ps?.width ?: 0
            val height = ps?.height ?: 0
            sz.width = if (width > 0) width else defaultWidth
            sz.height = if (height > 0) height else defaultHeight
        } else if (am is VideoAttachment) {
            sz.width = if (am.video.width > 0) am.video.width else videoDefaultWidth
            sz.height = if (am.video.height > 0) am.video.height else videoDefaultHeight
        } else if (am is MarketAlbumAttachment) {
            val ps = am.album.photo?.sizes?.imageSizes?.let { ImageSizeExt.pickBest(it) }
            val width = ps?.width ?: 0
            val height = ps?.height ?: 0
            sz.width = if (width > 0) width else defaultWidth
            sz.height = if (height > 0) height else defaultHeight
        } else if (am is DocumentAttachment) {
            // When pickBest gives null, the document's own width and height are used. Only a value
            // of 0 or less then falls back to the default.
            val ps = ImageSizeExt.pickBest(am.preview?.imageSizes)
            val width = ps?.width ?: am.width
            val height = ps?.height ?: am.height
            sz.width = if (width > 0) width else defaultWidth
            sz.height = if (height > 0) height else defaultHeight
        }
    }

    fun setClickListener(l: BaseHolder.ClickListener?) {
        clickListener = l
    }

    fun getClickListener(): BaseHolder.ClickListener? {
        return clickListener
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        val m = getAttachments().getOrNull(position)
        if (m != null) {
            holder.bind(m, clickListener)
        }
    }

    override fun onItemStateChanged(
        holder: BaseHolder,
        forUI: Boolean,
        forFast: Boolean,
        forMedium: Boolean,
        forSlow: Boolean
    ) {
    }

    // Only stores the reference. The list is not copied, and no change notification is sent here.
    fun setAttachments(attachments: List<Attachment>?) {
        this.attachments = attachments
    }

    protected fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    open fun getAttachments(): List<Attachment> {
        return this.attachments ?: emptyList()
    }
}
