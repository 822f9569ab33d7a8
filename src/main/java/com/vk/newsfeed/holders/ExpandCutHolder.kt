/*
 * Shows a tappable line that summarises the attachments hidden behind a post's cut. A tap asks the
 * feed to expand them and logs the interaction.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findView
import com.vk.extensions.isClickLocked
import com.vk.medianative.R
import com.vk.newsfeed.controllers.NewsfeedController
import com.vtosters.lite.attachments.AttachmentUtils
import com.vtosters.lite.data.PostInteract

class ExpandCutHolder(parent: ViewGroup) : BaseNewsEntryHolder<Post>(2131559544, parent),
        View.OnClickListener {

    private val expandText: TextView = itemView.findView(R.id.text)

    init {
        expandText.setOnClickListener(this)
    }

    override fun bind(item: Post) {
        val size = item.attachments.size
        val isSingleAttahcmentLink = item.isSingleAttachmentLink
        // The hidden range runs from the cut's attachCount to the end, minus the last item for
        // single-link posts. For example, 5 attachments, attachCount 2 and a single link give
        // indices 2 and 3, a count of 2.
        val attachments = item.attachments.subList(item.cut.attachCount, size - if (isSingleAttahcmentLink) 1 else 0)
        // The format string receives the hidden count and a description of those attachments.
        expandText.text = getString(2131888944, attachments.size, AttachmentUtils.getDescription(attachments))
    }

    override fun onClick(v: View) {
        if (isClickLocked()) {
            return
        }
        if (expandText == v) {
            // Event 119 passes the entry to listeners on the newsfeed bus. The interaction is
            // logged only when postInteract is set.
            NewsfeedController.eventBus().fire(119, entry)

            postInteract?.send(PostInteract.Type.expand_attach)
        }
    }
}
