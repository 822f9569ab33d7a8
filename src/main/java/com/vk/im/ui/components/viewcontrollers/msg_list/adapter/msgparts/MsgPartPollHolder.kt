/*
 * Shows a poll attachment inside a message list row and sends the poll view's callbacks on to
 * navigation, sharing, profiles and voting. The companion create inflates the poll layout and
 * passes the view to the private constructor. Its init block registers this holder as the view's
 * callback and sets the statistics ref. onBind pushes the poll, corner radius, vote context and
 * selection state into the view. Votes go through the shared PollVoteHandler object, which submits
 * the updated poll back to the engine as a replacement attach.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.polls.controllers.PollController
import com.vk.polls.controllers.PollVoteController

import com.vk.bridges.AuthBridge
import com.vk.dto.polls.PhotoPoll
import com.vk.dto.polls.Poll
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.commands.attaches.AttachReplaceViaBgCmd
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.ui.R
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.p.ImRootBridgeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.MsgImageSelectionColorFilter
import com.vk.polls.ui.views.AbstractPollView
import com.vk.stat.scheme.SchemeStat
import com.vk.stat.scheme.SchemeStatEx

class MsgPartPollHolder private constructor(
    private val pollView: AbstractPollView,
    private val context: Context
) : MsgPartHolderBase<AttachPoll>(), AbstractPollView.PollViewCallback {

    override fun getVoteController(): PollVoteHandler = PollVoteHandler

    /**
     * A singleton with no state, shared by every holder. The lambda given to
     * PollController.handleVote receives a poll, wraps it in a new AttachPoll marked
     * AttachSyncState.DONE and submits an AttachReplaceViaBgCmd, so the attach is replaced through
     * the engine rather than inside this holder.
     */
    object PollVoteHandler : PollVoteController {
        override fun vote(poll: Poll) {
            PollController.handleVote(poll) { ImEngineHolder.getInstance().submit(AttachReplaceViaBgCmd(AttachPoll(syncState = AttachSyncState.DONE, poll = it))) }
        }
    }

    private val selectionFilter: MsgImageSelectionColorFilter = MsgImageSelectionColorFilter(context)

    /**
     * Used instead of selectionFilter when the poll background is a PhotoPoll. SRC_ATOP tints only
     * the pixels the view has already drawn.
     */
    private val photoFilter: PorterDuffColorFilter =
        PorterDuffColorFilter(0x99000000.toInt(), PorterDuff.Mode.SRC_ATOP)

    init {
        pollView.setPollViewCallback(this)
        pollView.setRef(SchemeStatEx.refFor(SchemeStat.EventScreen.IM))
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        // attach must be set before onBind runs, because the !! throws on null.
        pollView.bind(attach!!.poll)
        pollView.setCornerRadius(args.cornerRadius)
        // The dialog id and the message vkId are joined with an underscore. For example, dialog id
        // 5 and vkId 42 give "local_message5_42".
        pollView.voteContext = "local_message" + args.dialog.id + '_' + args.msg.vkId
        setHighlighted(args.selected)
    }

    /**
     * A selected message disables poll interaction and gets a filter: photoFilter for a PhotoPoll
     * background, otherwise selectionFilter, which is also used when attach is null. Unselecting
     * clears the filter and turns interaction back on.
     */
    fun setHighlighted(highlighted: Boolean) {
        pollView.setInteractive(!highlighted)
        val background = attach?.poll?.background
        pollView.colorFilter = if (!highlighted) null else if (background is PhotoPoll) photoFilter else selectionFilter
    }

    /**
     * Nothing is inflated here. The view made in create gets its click listeners and is returned,
     * and the long-click listener returns true so the click is consumed.
     */
    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        pollView.setOnClickListener {
            adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        }
        pollView.setOnLongClickListener {
            adapterCallback?.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
            true
        }
        return pollView
    }

    override fun openPoll(poll: Poll, source: String) {
        ImRootBridgeHolder.getBridge().pollsBridge.openPollWithRef(context, poll, source)
    }

    override fun canVote(): Boolean {
        return AuthBridge.get().getAccount().isLoggedIn()
    }

    override fun attachPoll(poll: Poll) {
        ImBridge.instance().sharing().share(context, AttachPoll(poll = poll))
    }

    override fun showPollDetails(poll: Poll) {
        ImRootBridgeHolder.getBridge().pollsBridge.openPollVoters(context, poll)
    }

    override fun showPoll(poll: Poll) {
        // Board polls open under the "board_poll" content type and all others under "poll".
        val type = if (poll.isBoard) "board_poll" else "poll"
        ImBridge.instance().content().open(context, type, poll.id, poll.ownerId)
    }

    override fun showVoters(userId: Int) {
        ImBridge.instance().usersBridge().openProfile(context, userId)
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): MsgPartPollHolder {
            val pollView = inflater.inflate(R.layout.vkim_msg_part_poll, parent, false) as AbstractPollView
            return MsgPartPollHolder(
                pollView,
                parent.context
            )
        }
    }
}
