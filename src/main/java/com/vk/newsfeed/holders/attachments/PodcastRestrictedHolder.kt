/*
 * Shows the restriction message of a podcast attachment's episode. The action view's listener and
 * visibility are set from outside through AttachmentsPreviewItemHolder.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.findView
import com.vk.extensions.setVisible
import com.vk.medianative.R
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewItemHolder
import com.vtosters.lite.attachments.PodcastAttachment

class PodcastRestrictedHolder(parent: ViewGroup) : BaseAttachmentHolder(2131558540, parent), AttachmentsPreviewItemHolder {

    private val messageView: TextView = itemView.findView(R.id.message)
    private val actionView: View = itemView.findView(R.id.action)

    override fun bind(entry: NewsEntry) {
        // The hard cast throws if the attachment is not a PodcastAttachment. If the episode is
        // missing, the message text is set to null, which shows nothing.
        val attach = attachment as PodcastAttachment
        val podcastEpisode = attach.track.episode
        messageView.text = podcastEpisode?.restrictionMessage
    }

    override fun setClickListener(listener: View.OnClickListener) {
        actionView.setOnClickListener(listener)
    }

    override fun setActionVisible(visible: Boolean) {
        actionView.setVisible(visible)
    }
}
