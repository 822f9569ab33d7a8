/*
 * Renders the service line saying a member pinned a message. bind keeps the args, the message and
 * the callback, then bindText turns the sender into a display name and grammatical sex and passes
 * them with the spans to formatPin. When a profile update arrives, bindProfile re-runs only the
 * text step from the stored args, and only if that profile belongs to the sender.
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
import com.vk.im.engine.models.messages.MsgPin
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.spans.MemberClickableSpan

class VhMsgPin(view: View) : VhMsgSys(view) {
    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter = MsgServiceSpanFormatter(view.context)
    /**
     * The first span bolds and the second makes the name clickable; the click handler reads msg
     * and callback when tapped, so it targets whatever was bound last.
     */
    private val spans = listOf(StyleSpan(Typeface.BOLD), object : MemberClickableSpan() {
        override fun onClick(v: View) {
            msg?.from?.let { callback?.onMemberClick(it) }
        }
    })

    private var msg: MsgPin? = null
    private var callback: MsgListAdapterCallback? = null

    init {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    //
    // Bindings
    //

    private var lastArgs: VhBindArgs? = null

    override fun bindProfile(profile: Profile) {
        if (msg?.isFrom(profile.memberType, profile.id) == true) {
            rebind()
        }
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        lastArgs = args
        // Unchecked cast: binding any other message type to this holder throws ClassCastException.
        msg = args.entry.valueMsg as MsgPin
        callback = args.callback
        bindText(args)
    }

    private fun bindText(args: VhBindArgs) {
        (args.entry.valueMsg as MsgPin).let { msg ->
            val from = msg.from
            // Example: a GROUP sender yields the group's formatted name with UNKNOWN sex; a type
            // that is neither USER nor GROUP yields the formatter's ellipsis.
            val (displayName, userSex) = when (from.type) {
                MemberType.USER -> {
                    val from2 = args.profiles.users.get(from.id)
                    // A user absent from args.profiles keeps sex UNKNOWN rather than failing.
                    nameFormatter.formatProfile(from2, UserNameCase.NOM) to (from2?.sex ?: UserSex.UNKNOWN)
                }
                MemberType.GROUP -> {
                    val from2 = args.profiles.groups.get(from.id)
                    nameFormatter.formatGroup(from2) to UserSex.UNKNOWN
                }
                else -> nameFormatter.ellipsis to UserSex.UNKNOWN
            }
            textView.text = spanFormatter.formatPin(displayName, userSex, spans)
        }
    }

    private fun rebind() {
        // Does nothing if bind has not run yet, since lastArgs is still null.
        lastArgs?.let { bindText(it) }
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): VhMsgPin {
            val view = layoutInflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
            return VhMsgPin(view)
        }
    }
}
