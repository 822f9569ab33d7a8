package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.R
import com.vtosters.lite.attachments.PollAttachment

/** A poll attached to a post (view type 40). */
class PollHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        val poll = attachment as? PollAttachment ?: return
        title.text = getString(R.string.attach_poll)
        subtitle.text = "poll${poll.ownerId}_${poll.pollId}"
    }

    override fun onClick(v: View) {}
}
