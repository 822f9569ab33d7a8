/*
 * Renders a chat service line about a member returning, built from a MsgChatMemberInvite entry.
 * bind stores the arguments, the message and the callback, then bindMessage resolves the name of
 * the message's from member and passes it to MsgServiceSpanFormatter.formatInvite with one bold,
 * tappable span list. The click span reads inviteMsg and callback when tapped, so one instance
 * serves every rebind. bindProfile redraws from lastArgs when an updated profile matches from.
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
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.spans.MemberClickableSpan

class VhMsgChatMemberReturn(itemView: View) : VhMsgSys(itemView) {
    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter: MsgServiceSpanFormatter
    /**
     * Created once in init. The handler reports inviteMsg.from as it is when the tap happens.
     */
    private val spans: List<Any>

    /**
     * Needed for profile-driven redraws; while null, bindProfile matches no message and nothing is
     * redrawn.
     */
    private var lastArgs: VhBindArgs? = null
    private var inviteMsg: MsgChatMemberInvite? = null
    private var callback: MsgListAdapterCallback? = null

    init {
        val ctx = itemView.context
        spanFormatter = MsgServiceSpanFormatter(ctx)

        // Without LinkMovementMethod the span's onClick is never called.
        textView.movementMethod = LinkMovementMethod.getInstance()

        spans = listOf<Any>(StyleSpan(BOLD), object : MemberClickableSpan() {
            override fun onClick(widget: View?) {
                inviteMsg?.let {
                    val from = it.from ?: return
                    callback?.onMemberClick(from)
                }
            }
        })
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        lastArgs = args
        // Unchecked cast: the entry must be a MsgChatMemberInvite, otherwise ClassCastException is
        // thrown.
        inviteMsg = args.entry.valueMsg as MsgChatMemberInvite
        callback = args.callback
        bindMessage(args)
    }

    override fun bindProfile(profile: Profile) {
        // Redraws only for the from member; a profile update for anyone else leaves the text
        // unchanged.
        if (inviteMsg?.isFrom(profile.memberType, profile.id) == true) {
            getBackground()
        }
    }

    private fun bindMessage(args: VhBindArgs) {
        // The base bind also runs here, so a redraw from bindProfile repeats it with lastArgs.
        super.bind(args)
        val msgInvite = args.entry.valueMsg as MsgChatMemberInvite
        val from = msgInvite.from

        val name: String
        val sex: UserSex
        // Nominative name. Sex is UNKNOWN unless a USER profile is found that carries one.
        when (from.type) {
            MemberType.USER -> {
                val profile = args.profiles.users[from.id]
                name = nameFormatter.formatProfile(profile, UserNameCase.NOM)
                sex = profile?.sex ?: UserSex.UNKNOWN
            }
            MemberType.GROUP -> {
                val profile = args.profiles.groups[from.id]
                name = nameFormatter.formatGroup(profile)
                sex = UserSex.UNKNOWN
            }
            else -> {
                name = nameFormatter.ellipsis
                sex = UserSex.UNKNOWN
            }
        }

        // The text comes from formatInvite with the from member's name, sex and spans.
        textView.text = spanFormatter.formatInvite(name, sex, spans)
    }

    // Re-renders the text with the last bound arguments.
    private fun getBackground() {
        lastArgs?.let { bindMessage(it) }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup?): VhMsgChatMemberReturn {
            // Reuses vkim_msg_list_item_sys_msg; the view is not attached to parent here.
            val view = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
            return VhMsgChatMemberReturn(view)
        }
    }
}
