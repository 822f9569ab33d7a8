package com.vk.newsfeed.posting.viewpresenter.attachments

/** A feed attachment row that reports taps in the composer's previews to [setPreviewInterfaces]'s listener. */
interface AttachmentsPreviewItemView {
    fun setPreviewInterfaces(previewInterfaces: AttachmentsPreviewInterfaces)
}
