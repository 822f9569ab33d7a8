/*
 * Shows a place's address under a location icon, or its title when it has no address, with its
 * coordinates below. A tap hands the place to GeoAttachment.open.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.loadDrawable
import com.vtosters.lite.R
import com.vtosters.lite.attachments.GeoAttachment

/** A place attached to a post by its address (view type 33); a tap shows it on a map. */
class StreetAddressHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        val geo = attachment as? GeoAttachment ?: return
        image.loadDrawable(R.drawable.ic_location, R.attr.new_post_oth_icons)
        title.text = geo.address ?: geo.title
        // Coordinates are shown with five decimals, so 55.7558, 37.6173 appears as "55.75580,
        // 37.61730". format uses the default locale.
        subtitle.text = "%.5f, %.5f".format(geo.lat, geo.lon)
    }

    override fun onClick(v: View) {
        (attachment as? GeoAttachment)?.let { GeoAttachment.open(parent.context, it) }
    }
}
