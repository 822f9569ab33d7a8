/*
 * Renders a chat service line saying a member left, with that member's name bold and tappable.
 * bind stores the arguments, the message and the callback, then bindMessage reads the entry as
 * MsgChatMemberKick, resolves the name of its from member and passes it to
 * MsgServiceSpanFormatter.formatLeave. The click span reads kickMsg and callback at tap time.
 * bindProfile re-renders from lastArgs when the updated profile matches from.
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

class VhMsgChatMemberLeave(itemView: View) : VhMsgSys(itemView) {
    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter: MsgServiceSpanFormatter
    /**
     * Bold style plus a click span, shared across rebinds because the handler reads kickMsg at tap
     * time.
     */
    private val spans: List<Any>

    /**
     * Null until the first bind; getBackground does nothing before then.
     */
    private var lastArgs: VhBindArgs? = null
    private var kickMsg: MsgChatMemberKick? = null
    private var callback: MsgListAdapterCallback? = null

    init {
        val ctx = itemView.context
        spanFormatter = MsgServiceSpanFormatter(ctx)

        // Needed so the ClickableSpan inside the text receives taps.
        textView.movementMethod = LinkMovementMethod.getInstance()

        spans = listOf<Any>(StyleSpan(BOLD), object : MemberClickableSpan() {
            override fun onClick(widget: View?) {
                kickMsg?.let {
                    val from = it.from ?: return
                    callback?.onMemberClick(from)
                }
            }
        })
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        lastArgs = args
        // Unchecked cast: the entry must hold a MsgChatMemberKick, otherwise ClassCastException is
        // thrown.
        kickMsg = args.entry.valueMsg as MsgChatMemberKick
        callback = args.callback
        bindMessage(args)
    }

    override fun bindProfile(profile: Profile) {
        // Only the from member is checked, because it is the only name shown.
        if (kickMsg?.isFrom(profile.memberType, profile.id) == true) {
            getBackground()
        }
    }

    private fun bindMessage(args: VhBindArgs) {
        val msgKick = args.entry.valueMsg as MsgChatMemberKick
        val from = msgKick.from

        val name: String
        val sex: UserSex
        // For example, a USER whose profile is not yet in args.profiles gives formatProfile(null,
        // NOM) and sex UNKNOWN; once that profile arrives, bindProfile redraws the line.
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

        // formatLeave gets a single name, with its sex and spans.
        textView.text = spanFormatter.formatLeave(name, sex, spans)
    }

    // Re-renders the text with the last bound arguments.
    private fun getBackground() {
        lastArgs?.let { bindMessage(it) }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup?): VhMsgChatMemberLeave {
            // Same system-message layout as the other service rows; attachToRoot is false, so the
            // caller attaches the view.
            val view = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
            return VhMsgChatMemberLeave(view)
        }
    }
}
