/*
 * Renders a feedback-poll block with a title, a subtitle and a button that opens the poll screen.
 * It also has a menu whose single action asks the server to hide the poll. The PostDisplayItem
 * overload stores the display item before delegating, so hidePoll can read its sourceId later.
 * After the hide request emits a result or fails, event 100 with the entry is fired on the
 * newsfeed bus.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.newsfeed.NewsfeedHidePollFeedback
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.dto.newsfeed.entries.FeedbackPoll
import com.vk.extensions.findView
import com.vk.extensions.isClickLocked
import com.vk.medianative.R
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.newsfeed.feedback.NewsfeedFeedbackPollFragment.FeedbackPollNavigator
import com.vtosters.lite.ui.posts.PostDisplayItem
import io.reactivex.functions.Consumer

class FeedbackBlockHolder(parent: ViewGroup) : BaseNewsEntryHolder<FeedbackPoll>(2131559386, parent), View.OnClickListener {
    private val title: TextView = itemView.findView(R.id.title)
    private val subtitle: TextView = itemView.findView(R.id.subtitle)
    private val feedbackLink: TextView = itemView.findView(R.id.feedback_link)
    private val menuView: View = itemView.findView(R.id.info)

    /**
     * Set only by the display-item bind. While it is null, hidePoll uses source id 0.
     */
    private var displayItem: PostDisplayItem? = null

    init {
        feedbackLink.setOnClickListener(this)
        menuView.setOnClickListener(this)
    }

    override fun bind(item: FeedbackPoll) {
        title.text = item.info.title
        subtitle.text = item.info.subtitle
        feedbackLink.text = item.info.buttonText
    }

    override fun bind(item: PostDisplayItem) {
        displayItem = item
        super.bind(item)
    }

    override fun onClick(v: View) {
        // Taps are ignored while isClickLocked reports a lock.
        if (isClickLocked()) return

        if (v == feedbackLink) {
            openFeedbackPoll()
        } else if (v == menuView) {
            showActionsMenu()
        }
    }

    private fun openFeedbackPoll() {
        // Does nothing when no poll is bound.
        item?.let { FeedbackPollNavigator(it).open(parent.context) }
    }

    private fun sendClickEvent() {
        NewsfeedController.eventBus().fire(100, entry)
    }

    private fun showActionsMenu() {
        val actionsPopupBuilder = ActionsPopup.Builder(menuView, true)
        actionsPopupBuilder.addItem(2131887471) {
            hidePoll()
        }
        actionsPopupBuilder.show()
    }

    private fun hidePoll() {
        // If no poll is bound, pollId is null and is still passed to the request.
        val sourceId = displayItem?.sourceId ?: 0
        val pollId = item?.pollId
        val request = NewsfeedHidePollFeedback(pollId, sourceId)
        request.prepare()
        request.toObservable()
                .subscribe(Consumer {
                    sendClickEvent()
                }, Consumer {
                    sendClickEvent()
                })
    }
}
