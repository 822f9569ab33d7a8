/*
 * Lets a preview host hand its callbacks to an item, and the empty default of setActive leaves
 * activation optional for implementers.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

/** A feed attachment row that reports taps in the composer's previews to [setPreviewInterfaces]'s listener. */
interface AttachmentsPreviewItemView {
    fun setPreviewInterfaces(previewInterfaces: AttachmentsPreviewInterfaces)

    /** The row is shown in the composer (true): its own taps give way to the preview's. */
    fun setActive(value: Boolean) {}
}
