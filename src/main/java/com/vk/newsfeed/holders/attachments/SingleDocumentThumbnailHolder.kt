/*
 * Builds the feed's document thumbnail row with its flag set to false. create is callable from
 * Java as a static method.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup

/** The row of a post's one image or GIF document (view type 11): the document's thumbnail row, loaded at full size. */
object SingleDocumentThumbnailHolder {
    @JvmStatic
    fun create(parent: ViewGroup): DocumentThumbnailHolder = DocumentThumbnailHolder(parent, false)
}
