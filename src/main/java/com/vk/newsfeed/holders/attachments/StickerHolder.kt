/*
 * Shows a sticker's image in a fixed 128 dp square inside a frame the holder builds itself. The
 * private constructor lets the frame exist before the base class takes it as the item view.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.attachments.StickerAttachment

/** A sticker sent as a comment or a post (view type 66): its picture. */
open class StickerHolder private constructor(parent: ViewGroup, frame: FrameLayout) : BaseAttachmentHolder(frame, parent) {

    constructor(parent: ViewGroup) : this(parent, FrameLayout(parent.context))

    protected val imageView = VKImageView(parent.context)

    init {
        frame.addView(imageView, FrameLayout.LayoutParams(Screen.dp(128), Screen.dp(128)))
    }

    override fun onBind(item: NewsEntry) {
        // An attachment that is not a sticker passes null to load.
        imageView.load((attachment as? StickerAttachment)?.imageUrl)
    }
}
