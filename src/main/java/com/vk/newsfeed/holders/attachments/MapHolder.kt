/*
 * Builds a fixed map snippet in code rather than from a layout. The item view is a FrameLayout
 * holding a 300x130 dp image view with a placeholder color, with a map placeholder drawable laid
 * over it. Taps open the geo attachment through GeoAttachment.open. bind only checks the
 * attachment type and leaves the views as they were built.
 */
package com.vk.newsfeed.holders.attachments

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.ResourcesExt
import com.vk.extensions.findView
import com.vk.imageloader.view.VKSnippetImageView
import com.vk.medianative.R
import com.vtosters.lite.attachments.GeoAttachment

class MapHolder(group: ViewGroup) : BaseAttachmentHolder(FrameLayout(group.context).apply { id = R.id.post_item_map }, group),
        View.OnClickListener {

    // The item view itself carries R.id.post_item_map, so this lookup returns the root
    // FrameLayout. It must be declared before mapImage, whose initializer adds to it.
    private val container = itemView.findView<ViewGroup>(R.id.post_item_map)
    private val mapImage = VKSnippetImageView(group.context).apply {
        setPlaceholderColor(0x44000000)
        scaleType = ImageView.ScaleType.CENTER_CROP
        container.addView(this, FrameLayout.LayoutParams(ResourcesExt.dpToPx(this@MapHolder.resources, 300f), ResourcesExt.dpToPx(this@MapHolder.resources, 130f)))
    }

    // Runs after the property initializers, so the placeholder drawable is added after mapImage
    // and drawn over it. It sits 32 dp from the top and is centred horizontally.
    init {
        container.addView(ImageView(group.context).apply {
            setImageResource(R.drawable.map_placeholder)
        }, FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
            topMargin = ResourcesExt.dpToPx(resources, 32f)
        })
        itemView.setOnClickListener(this)
    }

    override fun bind(entry: NewsEntry) {
        if (attachment !is GeoAttachment) {
            return
        }
    }

    override fun onClick(v: View?) {
        val attachment = attachment as? GeoAttachment ?: return
        GeoAttachment.open(parent.context, attachment)
    }
}
