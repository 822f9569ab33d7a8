package com.vk.newsfeed.posting

import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewInterfaces

/** The presenter of the composer's attachments, paired with PostingContractsAttachmentsView (the view). */
interface PostingContractsAttachmentsPresenter : PostingContractsLifecycle, AttachmentsPreviewInterfaces {
    /** The post's attachments changed: the previews are shown again. */
    fun onAttachmentsChanged()
}
