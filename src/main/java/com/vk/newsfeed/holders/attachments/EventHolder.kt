/*
 * Names the event's owner, falling back to the attach_event label, and opens the profile on a tap.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.profile.ui.BaseProfileFragment
import com.vtosters.lite.R
import com.vtosters.lite.attachments.EventAttachment

/** An event (a community) attached to a post (view type 81); a tap opens its page. */
class EventHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        val event = attachment as? EventAttachment ?: return
        // With no owner, the title and subtitle both show the attach_event label.
        title.text = event.owner?.fullName ?: getString(R.string.attach_event)
        subtitle.text = getString(R.string.attach_event)
    }

    override fun onClick(v: View) {
        val event = attachment as? EventAttachment ?: return
        // The group id is negated before it goes to the profile navigator: a groupId of 42 opens
        // -42.
        BaseProfileFragment.ProfileNavigator(-event.groupId).open(parent.context)
    }
}
