/*
 * Renders the system message for a removed chat avatar, naming the member who removed it with a
 * bold, clickable span. bind stores the args, the message and the callback, then builds the text
 * from the profiles in those args. bindProfile rebuilds it from the stored args when a profile of
 * the message's author arrives. The clickable span reads msg and callback when tapped, so it
 * targets the message from the latest bind.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.messages.MsgChatAvatarRemove
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.spans.MemberClickableSpan

class VhMsgChatAvatarRemove(view: View) : VhMsgSys(view) {

    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter = MsgServiceSpanFormatter(view.context)
    /**
     * The same two span objects are passed to every format call on this row.
     */
    private val spans = listOf<Any>(
        StyleSpan(Typeface.BOLD),
        object : MemberClickableSpan() {
            override fun onClick(view: View) {
                msg?.from?.let { callback?.onMemberClick(it) }
            }
        }
    )

    private var lastBindArgs: VhBindArgs? = null
    private var msg: MsgChatAvatarRemove? = null
    private var callback: MsgListAdapterCallback? = null

    init {
        // LinkMovementMethod lets the clickable span receive taps inside the TextView.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun updateText(args: VhBindArgs) {
        val msg = args.entry.valueMsg as MsgChatAvatarRemove
        val from = msg.from

        val name: String
        val sex: UserSex
        // Users get the nominative name form and their sex; fromUser may be null, so sex falls
        // back to UNKNOWN. Groups always have UNKNOWN sex, and any other member type shows the
        // formatter's ellipsis as the name.
        when (from.type) {
            MemberType.USER -> {
                val fromUser = args.profiles.users.get(from.id)
                name = nameFormatter.formatProfile(fromUser, UserNameCase.NOM)
                sex = fromUser?.sex ?: UserSex.UNKNOWN
            }
            MemberType.GROUP -> {
                val fromGroup = args.profiles.groups.get(from.id)
                name = nameFormatter.formatProfile(fromGroup)
                sex = UserSex.UNKNOWN
            }
            else -> {
                name = nameFormatter.ellipsis
                sex = UserSex.UNKNOWN
            }
        }

        textView.text = spanFormatter.format(name, sex, spans)
    }

    /**
     * Does nothing until the first bind has stored arguments.
     */
    private fun refreshText() {
        lastBindArgs?.let { bound ->
            updateText(bound)
        }
    }

    override fun bindProfile(profile: Profile) {
        msg?.let { msg ->
            if (msg.isFrom(profile.memberType, profile.id)) {
                refreshText()
            }
        }
    }

    override fun bind(data: VhBindArgs) {
        super.bind(data)
        // Stored before updateText, so later bindProfile calls rebuild the text from these args.
        lastBindArgs = data
        msg = data.entry.valueMsg as MsgChatAvatarRemove
        callback = data.callback
        updateText(data)
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, root: ViewGroup): VhMsgChatAvatarRemove {
            val view = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, root, false)
            return VhMsgChatAvatarRemove(view)
        }
    }
}
