/*
 * Reuses PhotoHolder's cell and drawing unchanged with type 2. create finds the frame layout
 * through PhotoHolder's findLayout.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.ViewGroup
import android.widget.FrameLayout

/** A photo album of a post's grid: its cover photo (AlbumAttachment is a PhotoAttachment of the cover). */
class PhotoAlbumHolder private constructor(layout: FrameLayout, constrained: Boolean) : PhotoHolder(layout, 2, constrained) {

    companion object {
        fun create(parent: ViewGroup, enabled: Boolean): PhotoAlbumHolder =
            PhotoAlbumHolder(findLayout(parent), enabled)
    }
}
