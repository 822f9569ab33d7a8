/*
 * Shows a geo attachment as a check-in row of the common layout, with a location icon, its title
 * and its address, and opens the location when the row is tapped.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.loadDrawable
import com.vtosters.lite.R
import com.vtosters.lite.attachments.GeoAttachment

class CheckInHolder(group: ViewGroup) : CommonHolder(group) {

    override fun bind(announcement: NewsEntry) {
        val attachment = attachment
        if (attachment is GeoAttachment) {
            image.loadDrawable(R.drawable.ic_location, R.attr.new_post_oth_icons)
            title.text = attachment.title
            subtitle.text = attachment.address
        }
    }

    /**
     * For any other attachment type the tap does nothing, and the ?: Unit keeps the return type
     * Unit.
     */
    override fun onClick(v: View?) = (attachment as? GeoAttachment)?.let {
        GeoAttachment.open(parent.context, it)
    } ?: Unit
}
