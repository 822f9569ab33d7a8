/*
 * Renders a chat service line saying a member renamed the chat: the actor's name is bold and
 * tappable, and the new title is bold only. bind stores the arguments, the message and the
 * callback, then bindMessage resolves the actor's name, builds the text with formatTitleChange and
 * passes it through Emoji.replaceEmoji before setting it on textView. The actor's click span reads
 * msg and callback at tap time. bindProfile redraws from lastArgs when an updated profile matches
 * the actor.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.graphics.Typeface.BOLD
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.emoji.Emoji
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.spans.MemberClickableSpan

class VhMsgChatTitleUpdate(itemView: View) : VhMsgSys(itemView) {
    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter: MsgServiceSpanFormatter
    /**
     * Actor spans: bold plus a click handler that reads msg.from when tapped.
     */
    private val spans: List<Any>
    /**
     * Title spans: bold only, with no click handler, so the title cannot be tapped.
     */
    private val titleSpans: List<Any>
    private val emoji = Emoji.getInstance()

    /**
     * Null until the first bind; a profile update before then is ignored.
     */
    private var lastArgs: VhBindArgs? = null
    private var msg: MsgChatTitleUpdate? = null
    private var callback: MsgListAdapterCallback? = null

    init {
        val ctx = itemView.context
        spanFormatter = MsgServiceSpanFormatter(ctx)

        textView.movementMethod = LinkMovementMethod.getInstance()

        spans = listOf<Any>(StyleSpan(BOLD), object : MemberClickableSpan() {
            override fun onClick(widget: View?) {
                msg?.let {
                    val from = it.from ?: return
                    callback?.onMemberClick(from)
                }
            }
        })
        titleSpans = listOf<Any>(StyleSpan(BOLD))
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        lastArgs = args
        // Unchecked cast: only MsgChatTitleUpdate entries may reach this holder, otherwise
        // ClassCastException is thrown.
        msg = args.entry.valueMsg as MsgChatTitleUpdate
        callback = args.callback
        bindMessage(args)
    }

    override fun bindProfile(profile: Profile) {
        // Only the actor's profile affects the text; the title does not depend on any profile.
        if (msg?.isFrom(profile.memberType, profile.id) == true) {
            getBackground()
        }
    }

    private fun bindMessage(args: VhBindArgs) {
        val msgClass = args.entry.valueMsg as MsgChatTitleUpdate
        val from = msgClass.from

        val name: String
        val sex: UserSex
        // For example, a GROUP actor gets formatGroup's name and sex UNKNOWN, and a USER missing
        // from args.profiles gives formatProfile(null, NOM).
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

        // msgClass.title is passed as it is, and formatTitleChange applies titleSpans to it.
        val s = spanFormatter.formatTitleChange(name, sex, spans, msgClass.title, titleSpans)
        // Emoji replacement runs on the text after the spans are added, so the same spanned text
        // is what replaceEmoji receives.
        textView.text = emoji.replaceEmoji(s)
    }

    // Re-renders the text with the last bound arguments.
    private fun getBackground() {
        lastArgs?.let { bindMessage(it) }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup?): VhMsgChatTitleUpdate {
            // Inflated without attaching to parent, which is left to the caller.
            val view = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
            return VhMsgChatTitleUpdate(view)
        }
    }
}
