/*
 * Renders the service entry announcing that a chat was created, naming the creator and the chat
 * title. bind records the args, message and callback and builds the text. bindProfile rebuilds the
 * text from the stored args when the creator's profile arrives, and does nothing before the first
 * bind. The creator's name gets bold and clickable spans, while the title gets bold only.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.emoji.Emoji
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.engine.models.MemberType
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.spans.MemberClickableSpan

class VhMsgChatCreate(view: View) : VhMsgSys(view) {
    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter: MsgServiceSpanFormatter = MsgServiceSpanFormatter(view.context)
    /**
     * Reused across binds. The tap handler reads msg at click time, so it reports the creator of
     * whichever message is currently bound.
     */
    private val spans = listOf(
            StyleSpan(Typeface.BOLD),
            object : MemberClickableSpan() {
                override fun onClick(v: View) {
                    val from = msg?.from
                    if (from != null) {
                        callback?.onMemberClick(from)
                    }
                }
            })
    /**
     * Bold-only spans for the chat title, which gets no click handling.
     */
    private val boldSpans = listOf(StyleSpan(Typeface.BOLD))
    private var msg: MsgChatCreate? = null
    private var callback: MsgListAdapterCallback? = null
    private var emoji = Emoji.getInstance()
    private var lastBindArgs: VhBindArgs? = null

    init {
        // Needed so that the clickable creator span receives taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun bindProfile(profile: Profile) {
        val msg = msg
        if (msg != null && msg.isFrom(profile.memberType, profile.id)) {
            background()
        }
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        lastBindArgs = args
        // Throws if the entry's message is not a MsgChatCreate, and also if it is null.
        msg = args.entry.valueMsg as MsgChatCreate
        callback = args.callback
        bindText(args)
    }

    private fun background() {
        lastBindArgs?.let { bindText(it) }
    }

    private fun bindText(args: VhBindArgs) {
        val msg = args.entry.valueMsg as MsgChatCreate
        val from = msg.from
        val name: String
        val sex: UserSex
        // A USER lookup that finds no profile passes null to formatProfile and falls back to
        // UserSex.UNKNOWN. GROUP senders always get UNKNOWN, and other member types show the
        // formatter's ellipsis.
        when (from.type) {
            MemberType.USER -> {
                val user = args.profiles.users[from.id]
                name = nameFormatter.formatProfile(user, UserNameCase.NOM)
                sex = user?.sex ?: UserSex.UNKNOWN
            }
            MemberType.GROUP -> {
                val group = args.profiles.groups[from.id]
                name = nameFormatter.formatGroup(group)
                sex = UserSex.UNKNOWN
            }
            else -> {
                name = nameFormatter.ellipsis
                sex = UserSex.UNKNOWN
            }
        }
        val spanStr = spanFormatter.formatChatCreate(
                name, sex, spans,
                msg.chatTitle, boldSpans)
        // Emoji replacement runs after formatting, on the whole spanned string, which includes
        // both the name and the chat title.
        textView.text = emoji.replaceEmoji(spanStr)
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): VhMsgChatCreate {
            val view = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
            return VhMsgChatCreate(view)
        }
    }
}
