/*
 * Binds a geo attachment into a row with a title, a subtitle and a static map centred on its
 * coordinates. Tapping the row opens the location through GeoAttachment.open.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.view.StaticMapView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.findView
import com.vk.medianative.R
import com.vtosters.lite.attachments.GeoAttachment

class MapAddressHolder(group: ViewGroup) : BaseAttachmentHolder(R.layout.post_item_map_address, group), View.OnClickListener {

    private val mapView: StaticMapView = itemView.findView(R.id.mapView)
    private val titleView: TextView = itemView.findView(R.id.title)
    private val subtitleView: TextView = itemView.findView(R.id.subtitle)

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(entry: NewsEntry) {
        val geoAttachment = attachment

        // Non-geo attachments return early and leave whatever the recycled views showed before.
        if (geoAttachment !is GeoAttachment) {
            return
        }
        titleView.text = geoAttachment.title
        subtitleView.text = geoAttachment.subtitle
        mapView.setLocation(geoAttachment.latitude, geoAttachment.longitude)

    }

    override fun onClick(v: View?) {
        val geoAttachment = attachment

        // Taps on a holder bound to any other attachment type do nothing.
        if (geoAttachment is GeoAttachment) {
            GeoAttachment.open(parent.context, geoAttachment)
        }
    }
}
