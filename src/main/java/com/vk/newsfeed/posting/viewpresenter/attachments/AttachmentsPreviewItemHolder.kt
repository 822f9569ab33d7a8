/*
 * Two hooks a preview host sets on an item: its click listener and whether its action button
 * shows.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.view.View

/** A feed attachment row shown in the composer's previews with an action button (remove). */
interface AttachmentsPreviewItemHolder {
    fun setClickListener(listener: View.OnClickListener)

    fun setActionVisible(visible: Boolean)
}
