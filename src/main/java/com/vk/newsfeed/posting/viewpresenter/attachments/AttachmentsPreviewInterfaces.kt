/*
 * Callbacks that a preview row fires, each carrying the tapped attachment;
 * AttachmentsPostingPresenter registers itself for them.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import com.vk.dto.common.Attachment

/** Taps on an attachment's preview in the composer. */
interface AttachmentsPreviewInterfaces {
    fun onImageClick(attachment: Attachment)
    fun onRemoveClick(attachment: Attachment)
    fun onAttachmentClick(attachment: Attachment)
}
