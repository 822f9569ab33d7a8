/*
 * Keeps the composer's attachment view in step with the posting presenter. On start it registers
 * itself for preview taps and pushes the current list. Each change pushes the attachments together
 * with the place, if there is one, and hides the view when nothing is left. Removal is handed to
 * the posting presenter.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import com.vk.dto.common.Attachment
import com.vk.newsfeed.posting.PostingContractsAttachmentsPresenter
import com.vk.newsfeed.posting.PostingContractsAttachmentsView
import com.vk.newsfeed.posting.PostingPresenter

/** Shows the post's attachments under its text and removes the ones the user takes out. */
class AttachmentsPostingPresenter(private val posting: PostingPresenter, private val view: PostingContractsAttachmentsView) : PostingContractsAttachmentsPresenter {

    override fun onStart() {
        view.setPreviewCallbacks(this)
        onAttachmentsChanged()
    }

    override fun onAttachmentsChanged() {
        // The picked place is shown with the attachments (and taken out as they are).
        val attachments = posting.getAttachments() + listOfNotNull(posting.getGeo())
        // The view gets a fresh combined list each time, so it never holds the presenter's own
        // list.
        view.setAttachments(attachments)
        view.setIsVisible(attachments.isNotEmpty())
    }

    override fun onRemoveClick(attachment: Attachment) {
        // The shown list is not changed here; the view updates only when onAttachmentsChanged runs
        // again.
        posting.removeAttachment(attachment)
    }

    // The attachment viewers (photo and video viewers) are not in the build: a tap on a preview
    // opens nothing.
    override fun onImageClick(attachment: Attachment) {
    }

    override fun onAttachmentClick(attachment: Attachment) {
    }
}
