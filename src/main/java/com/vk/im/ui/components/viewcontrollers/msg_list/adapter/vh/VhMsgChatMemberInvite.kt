/*
 * Renders the service entry for a chat member invitation, naming both the inviter and the invitee
 * as bold, clickable names. bind first works out which member plays which role, since
 * MsgChatMemberInviteByMr reverses them, and then builds the text. bindProfile redraws through
 * refresh when a profile for either member arrives, which requires a prior bind. Each name span
 * reads its member field at tap time, so taps follow the latest bind.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.messages.MsgChatMemberInviteByMr
import com.vk.im.engine.models.messages.WithMember
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.spans.MemberClickableSpan

class VhMsgChatMemberInvite(view: View) : VhMsgSys(view) {
    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter: MsgServiceSpanFormatter = MsgServiceSpanFormatter(view.context)
    private val spans = listOf(
            StyleSpan(Typeface.BOLD),
            object : MemberClickableSpan() {
                override fun onClick(v: View) {
                    val inviter = inviter
                    inviter?.let { callback?.onMemberClick(it) }
                }
            })
    /**
     * A separate span pair for the invitee, so a tap on each name reports its own member to the
     * callback.
     */
    private val inviteeSpans = listOf(
            StyleSpan(Typeface.BOLD),
            object : MemberClickableSpan() {
                override fun onClick(v: View) {
                    val invitee = invitee
                    invitee?.let { callback?.onMemberClick(it) }
                }
            })
    private var msg: WithMember? = null
    private var lastBindArgs: VhBindArgs? = null
    private var callback: MsgListAdapterCallback? = null
    private var inviter: Member? = null
    private var invitee: Member? = null

    init {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun bindProfile(profile: Profile) {
        // Local copies let the compiler smart-cast the nullable var properties.
        val invitee = invitee
        val inviter = inviter
        // A match on either role is enough. Before the first bind both roles are null, so nothing
        // happens.
        if (inviter != null && inviter.matches(profile.memberType, profile.id)
                || (invitee != null && invitee.matches(profile.memberType, profile.id))) {
            refresh()
        }
    }

    override fun bind(bindArgs: VhBindArgs) {
        super.bind(bindArgs)
        this.lastBindArgs = bindArgs
        // Throws if the entry has no message, or if the message does not implement WithMember.
        val msg = bindArgs.entry.valueMsg!!
        this.msg = msg as WithMember
        callback = bindArgs.callback
        // For MsgChatMemberInviteByMr the sender and the member swap roles
        inviter = if (msg is MsgChatMemberInviteByMr) {
            msg.member
        } else {
            msg.from
        }
        // Example: for a MsgChatMemberInviteByMr sent by A about member B, the inviter is B and
        // the invitee is A. Any other message keeps A as the inviter.
        invitee = if (msg is MsgChatMemberInviteByMr) {
            msg.from
        } else {
            msg.member
        }

        background()
    }

    private fun background() {
        // bind sets both roles first; calling this any earlier makes !! throw.
        val inviter = inviter!!
        val invitee = invitee!!
        val inviterName: String
        val inviterSex: UserSex
        when (inviter.type) {
            MemberType.USER -> {
                val user = bindArgs.profiles.users[inviter.id]
                inviterName = nameFormatter.formatProfile(user, UserNameCase.NOM)
                inviterSex = user?.sex ?: UserSex.UNKNOWN
            }
            MemberType.GROUP -> {
                val group = bindArgs.profiles.groups[inviter.id]
                inviterName = nameFormatter.formatGroup(group)
                inviterSex = UserSex.UNKNOWN
            }
            else -> {
                inviterName = nameFormatter.ellipsis
                inviterSex = UserSex.UNKNOWN
            }
        }
        // The invitee only needs a name, in ACC case for users. The inviter uses NOM and also
        // carries a sex. Groups and other types are handled the same way as for the inviter.
        val inviteeName = when (invitee.type) {
            MemberType.USER -> {
                val user = bindArgs.profiles.users[invitee.id]
                nameFormatter.formatProfile(user, UserNameCase.ACC)
            }
            MemberType.GROUP -> {
                val group = bindArgs.profiles.groups[invitee.id]
                nameFormatter.formatGroup(group)
            }
            else -> nameFormatter.ellipsis
        }
        textView.text = spanFormatter.formatChatMemberInvite(inviterName, inviterSex, spans, inviteeName, inviteeSpans)
    }

    private fun refresh() {
        // lastBindArgs only gates the redraw here; background itself reads the profiles through
        // bindArgs.
        lastBindArgs?.let { background() }
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): VhMsgChatMemberInvite {
            val view = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
            return VhMsgChatMemberInvite(view)
        }
    }
}
