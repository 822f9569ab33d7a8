/*
 * Renders a chat service line saying one member removed another, with both names bold and
 * tappable. bind stores the arguments, the message and the callback, then bindMessage looks up the
 * actor and the removed member in args.profiles and passes both names to
 * MsgServiceSpanFormatter.formatKick. The click spans are built once in init and read msg and
 * callback only when tapped, so they act on whichever message was bound last. bindProfile
 * re-renders from lastArgs when an updated profile is either party, which needs bind to have run
 * first.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.graphics.Typeface.BOLD
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.spans.MemberClickableSpan

class VhMsgChatMemberKick(itemView: View) : VhMsgSys(itemView) {
    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter: MsgServiceSpanFormatter
    /**
     * Bold style plus a click span for the actor's name. The handler reads msg.from at tap time
     * instead of capturing it, so one list serves every rebind of this holder.
     */
    private val actorSpans: List<Any>
    /**
     * Same as actorSpans, but the handler reports msg.member, the member who was removed.
     */
    private val memberSpans: List<Any>

    /**
     * Kept so getBackground can re-run bindMessage later; while null, a profile update does
     * nothing.
     */
    private var lastArgs: VhBindArgs? = null
    private var msg: MsgChatMemberKick? = null
    private var callback: MsgListAdapterCallback? = null

    init {
        val ctx = itemView.context
        spanFormatter = MsgServiceSpanFormatter(ctx)

        // LinkMovementMethod lets taps reach the ClickableSpans in the formatted text; without it
        // the names still show but clicks are ignored.
        textView.movementMethod = LinkMovementMethod.getInstance()

        actorSpans = listOf<Any>(StyleSpan(BOLD), object : MemberClickableSpan() {
            override fun onClick(widget: View?) {
                msg?.let {
                    val from = it.from ?: return
                    callback?.onMemberClick(from)
                }
            }
        })
        memberSpans = listOf<Any>(StyleSpan(BOLD), object : MemberClickableSpan() {
            override fun onClick(widget: View?) {
                msg?.let {
                    val member = it.member ?: return
                    callback?.onMemberClick(member)
                }
            }
        })
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        lastArgs = args
        // Unchecked cast: only MsgChatMemberKick entries may be bound here, otherwise
        // ClassCastException is thrown.
        msg = args.entry.valueMsg as MsgChatMemberKick
        callback = args.callback
        bindMessage(args)
    }

    override fun bindProfile(profile: Profile) {
        // Re-renders only when the updated profile is the actor or the removed member. The == true
        // comparisons treat a null msg or member as no match.
        if (msg?.isFrom(profile.memberType, profile.id) == true ||
            msg?.member?.matches(profile.memberType, profile.id) == true) {
            getBackground()
        }
    }

    private fun bindMessage(args: VhBindArgs) {
        val msgKick = args.entry.valueMsg as MsgChatMemberKick
        val from = msgKick.from
        val member = msgKick.member

        val actorName: String
        val actorSex: UserSex
        // The actor is named in the nominative case. Sex falls back to UNKNOWN for groups, for
        // other member types and for users missing from args.profiles; a missing profile is passed
        // to formatProfile as null.
        when (from.type) {
            MemberType.USER -> {
                val profile = args.profiles.users[from.id]
                actorName = nameFormatter.formatProfile(profile, UserNameCase.NOM)
                actorSex = profile?.sex ?: UserSex.UNKNOWN
            }
            MemberType.GROUP -> {
                val profile = args.profiles.groups[from.id]
                actorName = nameFormatter.formatGroup(profile)
                actorSex = UserSex.UNKNOWN
            }
            else -> {
                actorName = nameFormatter.ellipsis
                actorSex = UserSex.UNKNOWN
            }
        }

        val memberName: String
        // The removed member uses the accusative case and needs no sex. Types other than USER and
        // GROUP get the formatter's ellipsis.
        when (member.type) {
            MemberType.USER -> {
                val profile = args.profiles.users[member.id]
                memberName = nameFormatter.formatProfile(profile, UserNameCase.ACC)
            }
            MemberType.GROUP -> {
                val profile = args.profiles.groups[member.id]
                memberName = nameFormatter.formatGroup(profile)
            }
            else -> {
                memberName = nameFormatter.ellipsis
            }
        }

        // Each name carries its own span list, so a tap on either name reports a different member.
        textView.text = spanFormatter.formatKick(actorName, actorSex, actorSpans, memberName, memberSpans)
    }

    // Re-renders the text with the last bound arguments.
    private fun getBackground() {
        lastArgs?.let { bindMessage(it) }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup?): VhMsgChatMemberKick {
            // attachToRoot is false: the view is only measured against parent, and attaching it is
            // left to the caller.
            val view = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
            return VhMsgChatMemberKick(view)
        }
    }
}
