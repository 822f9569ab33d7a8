/*
 * Draws the unpinned-message service line and, unlike its sibling holders, styles itself instead
 * of inheriting from the system-row base. bind stores args, message and callback, builds the text
 * through bindText, then applies the alternate or normal style. bindProfile rebuilds only the text
 * from the stored args when the updated profile is the sender, leaving the style untouched. Name
 * and sex come from the bound profiles: users by id in nominative case, groups by id, and other
 * member types as an ellipsis.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.getColorCompat
import com.vk.core.util.getDrawableCompat
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.messages.MsgUnPin
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.spans.MemberClickableSpan

class VhMsgUnPin(v: View) : VhBase(v) {
    /**
     * Looked up here because this holder does not extend VhMsgSys, which otherwise supplies
     * textView.
     */
    private val textView = v.findViewById<TextView>(R.id.text)
    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter = MsgServiceSpanFormatter(v.context)
    /**
     * The same span pair is reused on every bind; its click handler reads msg and callback only
     * when tapped.
     */
    private val spans = listOf(StyleSpan(Typeface.BOLD), object : MemberClickableSpan() {
        override fun onClick(v: View) {
            msg?.from?.let { callback?.onMemberClick(it) }
        }
    })

    private var msg: MsgUnPin? = null
    private var callback: MsgListAdapterCallback? = null

    init {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    //
    // Bindings
    //

    private var lastArgs: VhBindArgs? = null

    override fun bindProfile(profile: Profile) {
        // False while msg is null, so an unbound holder never rebinds.
        if (msg?.isFrom(profile.memberType, profile.id) == true) {
            rebind()
        }
    }

    override fun bind(args: VhBindArgs) {
        lastArgs = args
        // Throws if the entry holds a different message type.
        msg = args.entry.valueMsg as MsgUnPin
        callback = args.callback
        bindText(args)
        applyStyle(args.useAlternateStyle)
    }

    private fun bindText(args: VhBindArgs) {
        (args.entry.valueMsg as MsgUnPin).let { msg ->
            val from = msg.from
            val (displayName, userSex) = when (from.type) {
                MemberType.USER -> {
                    val user = args.profiles.users.get(from.id)
                    // A user missing from the profiles is still formatted, and its sex falls back
                    // to UNKNOWN.
                    nameFormatter.formatProfile(user, UserNameCase.NOM) to (user?.sex ?: UserSex.UNKNOWN)
                }
                MemberType.GROUP -> {
                    val group = args.profiles.groups.get(from.id)
                    nameFormatter.formatGroup(group) to UserSex.UNKNOWN
                }
                else -> nameFormatter.ellipsis to UserSex.UNKNOWN
            }
            textView.text = spanFormatter.formatUnPin(displayName, userSex, spans)
        }
    }

    private fun rebind() {
        lastArgs?.let { bindText(it) }
    }

    private fun applyStyle(focused: Boolean) {
        // The alternate style uses white text and loads a new background drawable on each such
        // bind; the normal style resolves the theme color and clears the background so a reused
        // view does not keep it.
        if (focused) {
            itemView.context.also {
                textView.setTextColor(it.getColorCompat(R.color.white))
                textView.background = it.getDrawableCompat(R.drawable.bg_im_system_msg)
            }
        } else {
            textView.setTextColor(VKThemeHelper.resolveColor(R.attr.im_service_message_text))
            textView.background = null
        }
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): VhMsgUnPin {
            val view = layoutInflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
            return VhMsgUnPin(view)
        }
    }
}
