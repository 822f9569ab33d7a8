/*
 * Shows a hint card with a title and an optional description. A tap on the card runs the action
 * tied to the hint's id and then hides the hint through HintsManager. Only the id
 * "podcast:catalog_app" has an action, which opens the podcasts link; any other id is just hidden.
 */
package com.vk.music.podcasts.page.g

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.common.links.LinkProcessor
import com.vk.dto.hints.Hint
import com.vk.extensions.isClickLocked as clickDisabler
import com.vk.extensions.visible
import com.vk.hints.HintsManager
import com.vk.medianative.R

class PodcastHelpHintHolder(group: ViewGroup) :
    PodcastPageRecyclerHolder<Hint>(2131559308, group),
    View.OnClickListener {

    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)

    init {
        itemView.setOnClickListener(this)
    }

    private fun openPodcastsLink() {
        // Without a parent there is no context, so the link is silently skipped.
        val context = parent?.context ?: return
        LinkProcessor.openLink(context, "https://vk.com/podcasts")
    }

    override fun bind(item: Hint) {
        with(item) {
            titleView.text = title
            descriptionView.text = description
            // The description is hidden when it is null or empty.
            descriptionView.visible = description.isNullOrEmpty().not()
        }
    }

    override fun onClick(v: View?) {
        if (clickDisabler()) return
        // With no bound item the tap does nothing, and no hint is hidden.
        val hint = item ?: return
        when (hint.id) {
            "podcast:catalog_app" -> openPodcastsLink()
        }
        // Runs for every id, after any matching action.
        HintsManager.hide(hint.id)
    }
}
