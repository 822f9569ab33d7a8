/*
 * Shows an album's cover photo cropped to fill the post_photo layout, and makes the layout's badge
 * visible on every bind.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.core.util.measure.ScaleType
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.FrescoImageView
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AlbumAttachment

/** A photo album attached to a post (view type 52): its cover. */
class SingleAlbumHolder(parent: ViewGroup) : BaseAttachmentHolder(R.layout.post_photo, parent) {

    private val imageView: FrescoImageView = itemView.findViewById(R.id.image)
    private val badgeView: View = itemView.findViewById(R.id.badge)

    init {
        imageView.setScaleType(ScaleType.CENTER_CROP)
    }

    override fun onBind(item: NewsEntry) {
        val album = attachment as? AlbumAttachment ?: return
        // Passes every size of the cover to the image view. An attachment that is not an album
        // leaves the view untouched.
        imageView.setRemoteImage(album.photo.sizes.images)
        badgeView.visibility = View.VISIBLE
    }
}
