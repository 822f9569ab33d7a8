/*
 * Shows a post's photos and videos in one ZhukovLayout grid, sizing each cell from its
 * attachment's widest image. bind copies the attachment list out of the display item, and onBind
 * then only tells the adapter that the data changed. Cell views come from the shared pool, and
 * each bound cell sends taps to onItemClick with its position. A video opens in the player. A
 * photo opens the image viewer over the post's photos only, and the viewer finds its source view
 * through the layout.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.bridges.ImageViewer
import com.vk.bridges.ImageViewerBridge
import com.vk.bridges.VideoBridge
import com.vk.core.util.measure.ScaleType
import com.vk.core.util.toActivity
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.im.ui.views.image_zhukov.ZhukovAdapter
import com.vk.im.ui.views.image_zhukov.ZhukovItemSize
import com.vk.im.ui.views.image_zhukov.ZhukovLayout
import com.vk.im.ui.views.image_zhukov.ZhukovViewHolder
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool
import com.vk.newsfeed.FrescoImageView
import com.vk.newsfeed.h0.AttachmentsPostDisplayItem
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.VideoAttachment
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * The photos and videos of a post laid out together (view type 5, AttachmentsPostDisplayItem):
 * the grid of ZhukovLayout, its item views taken from and given back to the list's [pool]. A tap
 * on a photo opens the viewer at it, on a video the player.
 */
class ZhukovHolder private constructor(parent: ViewGroup, pool: ZhukovVhPool, private val layout: ZhukovLayout) :
    BaseNewsEntryHolder<NewsEntry>(layout, parent) {

    constructor(parent: ViewGroup, pool: ZhukovVhPool) : this(parent, pool, ZhukovLayout(parent.context))
    /**
     * The adapter reads this on every call. It is empty when the item is not an attachments item.
     */
    private var attachments: List<Attachment> = emptyList()
    private val adapter = Adapter()

    init {
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.setPools(pool)
        layout.setAdapter(adapter)
    }

    override fun bind(item: PostDisplayItem) {
        // Set first so the adapter reads this item's attachments rather than the previous item's.
        attachments = (item as? AttachmentsPostDisplayItem)?.attachments.orEmpty()
        super.bind(item)
    }

    override fun onBind(item: NewsEntry) {
        adapter.notifyDataSetChanged()
    }

    private fun onItemClick(view: View, position: Int) {
        // Positions out of range and other attachment types do nothing.
        when (val attachment = attachments.getOrNull(position)) {
            is VideoAttachment -> VideoBridge.get().openVideo(view.context, attachment.video, ref)
            is PhotoAttachment -> {
                // The viewer gets only the photos, so its start index is the photo's place among
                // them. With [photo, video, photo], tapping position 2 opens index 1.
                val photos = attachments.filterIsInstance<PhotoAttachment>()
                // Without an activity behind the context, no viewer is shown.
                val activity = view.context.toActivity() ?: return
                ImageViewerBridge.get().show(photos.indexOf(attachment), photos, activity, object : ImageViewer.ViewerCallback {
                    // Maps a viewer index back to a grid position, the reverse of the index above,
                    // to find that cell's view.
                    override fun getViewForPosition(i: Int): View? = layout.getViewHolderAt(attachments.indexOf(photos[i]))?.itemView
                    override fun getViewerBounds() = null
                    override fun onDismiss() {}
                })
            }
        }
    }

    private class ItemHolder(view: FrescoImageView) : ZhukovViewHolder(view)

    private inner class Adapter : ZhukovAdapter<ItemHolder>() {
        override fun getItemCount() = attachments.size

        /**
         * Every cell is a plain image view cropped to fill its cell, whatever the attachment type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemHolder(FrescoImageView(parent.context).apply {
            setScaleType(ScaleType.CENTER_CROP)
        })

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val view = holder.itemView as FrescoImageView
            when (val attachment = attachments[position]) {
                is PhotoAttachment -> view.setRemoteImage(attachment.photo.sizes.images)
                is VideoAttachment -> view.setRemoteImage(attachment.video.image?.imageSizes)
            }
            // The listener is set again on every bind so it carries the current position.
            view.setOnClickListener { onItemClick(it, position) }
        }

        /**
         * The size comes from the widest image of the photo, or of the video's preview. With none,
         * or with another type, it falls back to 100 by 100, a square.
         */
        override fun getItemSize(position: Int, out: ZhukovItemSize) {
            val size = when (val attachment = attachments[position]) {
                is PhotoAttachment -> attachment.photo.sizes.images.maxByOrNull { it.width }?.let { it.width to it.height }
                is VideoAttachment -> attachment.video.image?.imageSizes?.maxByOrNull { it.width }?.let { it.width to it.height }
                else -> null
            } ?: (100 to 100)
            out.width = size.first
            out.height = size.second
        }
    }
}
