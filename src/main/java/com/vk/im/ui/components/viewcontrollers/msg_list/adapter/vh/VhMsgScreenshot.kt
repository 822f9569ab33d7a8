/*
 * Shows the screenshot service line with the sender name made bold and clickable. Unlike the pin
 * and join holders, it does not work out a name or sex itself: bindText looks the sender up in the
 * bound profiles and hands the result to the formatter. bind records args, message and callback
 * for the click span and for rebind, and bindProfile refreshes the text only when the changed
 * profile matches the sender.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.spans.MemberClickableSpan

/**
 * Screenshot service message; the sender's profile comes from args.profiles and is passed straight to
 * the formatter.
 */
@UiThread
class VhMsgScreenshot(v: View) : VhMsgSys(v) {
    private val spanFormatter = MsgServiceSpanFormatter(v.context)
    private val spans = listOf(StyleSpan(Typeface.BOLD), object : MemberClickableSpan() {
        override fun onClick(v: View) {
            msg?.from?.let { callback?.onMemberClick(it) }
        }
    })

    private var msg: MsgScreenshot? = null
    private var callback: MsgListAdapterCallback? = null

    init {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    //
    // Bindings
    //

    private var lastArgs: VhBindArgs? = null

    override fun bindProfile(profile: Profile) {
        // Both safe calls short-circuit to null before any bind, which fails the == true check and
        // skips the rebind.
        if (msg?.from?.matchesProfile(profile) == true) {
            rebind()
        }
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        lastArgs = args
        msg = args.entry.valueMsg as MsgScreenshot
        callback = args.callback
        bindText(args)
    }

    private fun bindText(args: VhBindArgs) {
        // Reads the sender from the entry again rather than from msg, so a rebind uses the message
        // held in the last args.
        val from = args.entry.valueMsg?.from
        val profile = args.profiles.findProfile(from)
        // Text is rebuilt from args.profiles on each call, so rebind picks up profile changes.
        textView.text = spanFormatter.formatScreenshot(profile, spans)
    }

    private fun rebind() {
        lastArgs?.let { bindText(it) }
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): VhMsgScreenshot {
            val view = layoutInflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
            return VhMsgScreenshot(view)
        }
    }
}
