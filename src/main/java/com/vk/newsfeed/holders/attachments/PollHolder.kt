/*
 * Shows a poll in a poll view built in code, then refreshes it from the server. Binding first
 * draws a stub poll with only its id and owner, then starts a polls.getById request whose result
 * rebinds the view. The holder is both the view's callback and its own vote controller: votes go
 * to PollController, voting needs a logged-in account, and the other callbacks do nothing.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.api.polls.PollsGetById
import com.vk.bridges.AuthBridge
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.polls.Poll
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewRow
import com.vk.polls.controllers.PollController
import com.vk.polls.controllers.PollVoteController
import com.vk.polls.ui.views.AbstractPollView
import com.vtosters.lite.attachments.PollAttachment
import io.reactivex.disposables.Disposable

/**
 * A poll attached to a post (view type 40): its question and answers as the server gives them to
 * the viewer (polls.getById); a tap on an answer votes, as the chat's poll part does.
 */
class PollHolder(parent: ViewGroup) : BaseAttachmentHolder(newPollView(parent), parent), AttachmentsPreviewRow,
        AbstractPollView.PollViewCallback, PollVoteController {

    /**
     * The item view is the poll view itself, so it is found by the tag that newPollView sets.
     */
    private val pollView: AbstractPollView = itemView.findViewWithTag(POLL_VIEW)
    private var loading: Disposable? = null

    init {
        pollView.setPollViewCallback(this)
    }

    override fun onBind(item: NewsEntry) {
        val poll = attachment as? PollAttachment ?: return
        pollView.bind(Poll(id = poll.pollId, ownerId = poll.ownerId))
        // Drops the request from an earlier bind, so a late answer for a recycled holder cannot
        // draw over this poll.
        loading?.dispose()
        // Errors are swallowed, so the stub poll stays on screen.
        loading = PollsGetById(poll.ownerId, poll.pollId).toUiObservable().subscribe({ pollView.bind(it) }, {})
    }

    override fun getVoteController(): PollVoteController = this

    override fun vote(poll: Poll) = PollController.handleVote(poll)

    override fun canVote(): Boolean = AuthBridge.get().getAccount().isLoggedIn()

    override fun openPoll(poll: Poll, source: String) {}

    override fun attachPoll(poll: Poll) {}

    override fun showPollDetails(poll: Poll) {}

    override fun showPoll(poll: Poll) {}

    override fun showVoters(userId: Int) {}

    private companion object {
        const val POLL_VIEW = "poll"

        fun newPollView(parent: ViewGroup) = AbstractPollView(parent.context).apply {
            tag = POLL_VIEW
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
