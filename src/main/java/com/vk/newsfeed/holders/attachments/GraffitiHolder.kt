/*
 * Shows a graffiti attachment as an image sized from its stored width and height. bind first works
 * out a size limit and turns broken zero dimensions into a square of that limit. It then sets the
 * view's aspect ratio and maximum height, and only after that calls loadGraffiti, which subclasses
 * may override to change how the picture is fetched.
 */
package com.vk.newsfeed.holders.attachments

import android.net.Uri
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.findView
import com.vk.imageloader.ImageScreenSize
import com.vk.imageloader.view.VKImageView
import com.vk.medianative.R
import com.vtosters.lite.attachments.GraffitiAttachment
import kotlin.math.max
import kotlin.math.min

open class GraffitiHolder(group: ViewGroup) : BaseAttachmentHolder(R.layout.post_item_photo, group) {

    private val imageView: VKImageView = itemView.findView(R.id.image)

    init {
        itemView.setOnClickListener(null)
    }

    /**
     * When buildUrl yields a URL, it is loaded together with the attachment's own url. When it
     * yields null, only the attachment url is loaded.
     */
    protected open fun loadGraffiti(attachment: GraffitiAttachment) {
        val graffitiUrl = GraffitiAttachment.buildUrl(attachment.ownerId, attachment.graffitiId)
        if (graffitiUrl == null) {
            imageView.load(attachment.url, ImageScreenSize.MID)
        } else {
            imageView.load(Uri.parse(graffitiUrl), ImageScreenSize.MID, Uri.parse(attachment.url), ImageScreenSize.MID)
        }
    }

    override fun bind(entry: NewsEntry) {
        val graffitiAttachment = attachment

        if (graffitiAttachment !is GraffitiAttachment) {
            return
        }

        var width = graffitiAttachment.width
        var height = graffitiAttachment.height
        val maxS = GraffitiAttachment.MAX_SIZE
        val maxSize: Int

        // Маленькие граффити растягиваем не более чем в 1.7 раза, иначе берём максимальный размер
        if (width < maxS && height < maxS) {
            val maxE = max(width, height)
            // For example, with MAX_SIZE of at least 170, a 100x50 graffiti gives maxE 100 and
            // scale 1.7, so maxSize is 170.
            val scale = min(1.7f, maxS / maxE.toFloat())
            maxSize = (maxE * scale).toInt()
        } else {
            maxSize = maxS
        }

        // если какой-то из параметров равен 0 (битые граффити)
        if (width == 0) {
            width = maxSize
            height = maxSize
        } else if (height == 0) {
            width = maxSize
            height = maxSize
        }

        imageView.setAspectRatio(width / height.toFloat())
        // Wide images shrink the cap by their ratio: 100x50 with maxSize 170 gives 170*50/100 =
        // 85. Square or tall images keep the full maxSize.
        imageView.setMaxHeight(if (width <= height) maxSize else (maxSize * height / width.toFloat()).toInt())

        loadGraffiti(graffitiAttachment)

    }
}
