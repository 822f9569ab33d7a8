/*
 * Renders the service line announcing that a member joined by link, as one system-style text row.
 * bind stores the args, message and callback, then bindText resolves the sender's display name and
 * sex from the bound profiles and has the span formatter build the styled text. bindProfile
 * re-runs bindText from the stored args only when the updated profile is this message's sender.
 * The click span reads msg and callback at click time, so bind sets them before the text is shown.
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
import com.vk.im.engine.models.messages.MsgJoinByLink
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.spans.MemberClickableSpan

class VhMsgJoinByLink(view: View) : VhMsgSys(view) {
    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter = MsgServiceSpanFormatter(view.context)
    /**
     * Bold plus a member click span, handed to the formatter on every bindText; the same two
     * instances are reused across binds, so a tap reaches the sender of the latest bound message.
     */
    private val spans = listOf(StyleSpan(Typeface.BOLD), object : MemberClickableSpan() {
        override fun onClick(v: View) {
            msg?.from?.let { callback?.onMemberClick(it) }
        }
    })

    private var msg: MsgJoinByLink? = null
    private var callback: MsgListAdapterCallback? = null

    init {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    //
    // Bindings
    //

    private var lastArgs: VhBindArgs? = null

    override fun bindProfile(profile: Profile) {
        // Before the first bind msg is null, so the safe call yields null, the comparison is false
        // and nothing is rebound.
        if (msg?.isFrom(profile.memberType, profile.id) == true) {
            rebind()
        }
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        lastArgs = args
        // The cast throws if the entry holds another message type; this holder only works for
        // join-by-link entries.
        msg = args.entry.valueMsg as MsgJoinByLink
        callback = args.callback
        bindText(args)
    }

    private fun bindText(args: VhBindArgs) {
        (args.entry.valueMsg as MsgJoinByLink).let { msg ->
            val from = msg.from
            // Users get a nominative name and their recorded sex, groups get their name with
            // UNKNOWN sex, and any other member type falls back to the formatter's ellipsis.
            val (displayName, userSex) = when (from.type) {
                MemberType.USER -> {
                    val from2 = args.profiles.users.get(from.id)
                    // A user missing from args.profiles still gets formatted, with the sex defaulting
                    // to UNKNOWN.
                    nameFormatter.formatProfile(from2, UserNameCase.NOM) to (from2?.sex ?: UserSex.UNKNOWN)
                }
                MemberType.GROUP -> {
                    val from2 = args.profiles.groups.get(from.id)
                    nameFormatter.formatGroup(from2) to UserSex.UNKNOWN
                }
                else -> nameFormatter.ellipsis to UserSex.UNKNOWN
            }
            textView.text = spanFormatter.formatJoinByLink(displayName, userSex, spans)
        }
    }

    private fun rebind() {
        lastArgs?.let { bindText(it) }
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): VhMsgJoinByLink {
            val view = layoutInflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
            return VhMsgJoinByLink(view)
        }
    }
}
