/*
 * Renders the service entry for a chat avatar update: a styled line naming who changed it, plus
 * the new picture in a round image. bind stores the args, message and callback, then builds the
 * text from the sender's user or group profile and loads the avatar. bindProfile later redraws
 * just the text from the stored args, so it does nothing until bind has run.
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
import com.vk.im.engine.models.messages.MsgChatAvatarUpdate
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.drawables.CircleDrawable
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.spans.MemberClickableSpan
import com.vk.im.ui.views.FrescoImageView

class VhMsgChatAvatarUpdate(view: View) : VhMsgSys(view) {
    private var imageView: FrescoImageView = view.findViewById(R.id.image)
    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter: MsgServiceSpanFormatter = MsgServiceSpanFormatter(view.context)
    /**
     * Built once and reused on every bind. The clickable span reads msg when tapped, so it reports
     * the sender of the message bound at that moment and ignores taps before the first bind.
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
    private var lastBindArgs: VhBindArgs? = null
    private var msg: MsgChatAvatarUpdate? = null
    private var callback: MsgListAdapterCallback? = null

    init {
        // Without a link movement method, the clickable name span would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        imageView.setIsCircle(true)
        imageView.setPlaceholder(CircleDrawable())
    }

    override fun bindProfile(profile: Profile) {
        val msg = msg
        // Only a profile that matches this message's sender triggers a redraw; any other profile
        // leaves the entry as it is.
        if (msg != null && msg.isFrom(profile.memberType, profile.id)) {
            background()
        }
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        lastBindArgs = args
        // Expects the entry's message to be a MsgChatAvatarUpdate; any other type, or null, makes
        // this cast throw.
        msg = args.entry.valueMsg as MsgChatAvatarUpdate
        callback = args.callback
        bindText(args)
        bindAvatar(args)
    }

    private fun background() {
        lastBindArgs?.let { bindText(it) }
    }

    private fun bindText(args: VhBindArgs) {
        val msg = args.entry.valueMsg as MsgChatAvatarUpdate
        val from = msg.from
        val name: String
        val sex: UserSex
        // Chooses name and sex by sender type. A GROUP with id 5 reads groups[5] and gets
        // UserSex.UNKNOWN, a USER without a loaded profile also gets UNKNOWN, and other types show
        // the formatter's ellipsis.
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
        textView.text = spanFormatter.formatChatAvatarUpdate(name, sex, spans)
    }

    private fun bindAvatar(args: VhBindArgs) {
        val msg = args.entry.valueMsg as MsgChatAvatarUpdate
        imageView.setRemoteImage(msg.avatar)
        // An empty avatar hides the image with GONE, so it takes no space beside the text.
        imageView.visibility = if (msg.avatar.isEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): VhMsgChatAvatarUpdate {
            val view = inflater.inflate(R.layout.vkim_msg_list_item_msg_chat_avatar_update, parent, false)
            return VhMsgChatAvatarUpdate(view)
        }
    }
}
