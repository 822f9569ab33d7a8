/*
 * View holder for one message search result. bind sets a click listener that reports the dialog,
 * the message vkId and the adapter position, and then bindContent fills the hint, body, time,
 * title, avatar and casper icon. Depending on the item's flag, the title and avatar show either
 * the sender or the dialog. The formatters and text buffers are fields reused on every bind, so
 * they are reset before each use.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.vk.extensions.onClick
import com.vk.extensions.setVisible
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgDateFormatter
import com.vk.im.ui.themes.toColor
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.avatars.AvatarView

@Suppress("FunctionName")
internal class VhMsgSearch private constructor(
        view: View,
        private val callback: VcCallback)
    : ListItemViewHolder<DialogItem>(view) {

    companion object Factory {

        fun create(
                inflater: LayoutInflater,
                parent: ViewGroup,
                callback: VcCallback
        ): VhMsgSearch = VhMsgSearch(
                inflater.inflate(R.layout.vkim_msg_search_msg, parent, false),
                callback)

    }

    private val avatarView: AvatarView = view.findViewById(R.id.vkim_avatar)

    private val titleView: TextView = view.findViewById(R.id.vkim_title)

    private val divider: View = view.findViewById(R.id.vkim_fwd_divider)

    private val fwdHintView: TextView = view.findViewById(R.id.vkim_fwd_hint)

    private val msgBodyView: TextView = view.findViewById(R.id.vkim_msg_text)

    private val timeView: TextView = view.findViewById(R.id.vkim_time)

    private val casperView: AppCompatImageView = view.findViewById(R.id.casper_icon)

    private val dateFormatter = MsgDateFormatter(context)

    private val nameFormatter = DisplayNameFormatter("...")

    private val textBuilder = StringBuilder()

    private val timeBuffer = StringBuffer()

    private fun bindContent(
            dialog: Dialog,
            msg: Msg,
            info: ProfilesSimpleInfo,
            query: CharSequence,
            userContent: WithUserContent,
            flag: Boolean
    ) {

        // The forward/reply hint is shown only when the match is inside a nested message
        divider.setVisible(userContent != msg)
        fwdHintView.setVisible(userContent != msg)

        // A forwarded match names the sender in the nominative case and picks the female string
        // only for UserSex.FEMALE. A missing profile gives "…" as the name. A reply match uses a
        // fixed string, and anything else gives "…".
        fwdHintView.text = if (userContent is NestedMsg && userContent.type == NestedMsg.Type.FWD) {

            val profile = info.findProfile(msg.from)
            val textNotNull = profile?.getFullNameInCase(UserNameCase.NOM) ?: "…"

            if (profile?.sex === UserSex.FEMALE) {
                context.getString(R.string.vkim_search_msg_hint_fwd_female, textNotNull)
            } else {
                context.getString(R.string.vkim_search_msg_hint_fwd_male, textNotNull)
            }

        } else if (userContent is NestedMsg && userContent.type == NestedMsg.Type.REPLY) {
            context.getString(R.string.vkim_search_msg_hint_reply)
        } else {
            "…"
        }

        // The body shows the item's query field as given, with no formatting applied.
        msgBodyView.text = query

        // The appendTime and append methods add to the existing contents, so skipping this reset
        // would join two rows' text together.
        textBuilder.clear()
        timeBuffer.setLength(0)

        dateFormatter.appendTime(msg.time, timeBuffer)
        timeView.text = timeBuffer

        // With the flag set the title and avatar show the sender, otherwise the dialog
        if (flag) {
            nameFormatter.appendMember(msg.from, info, textBuilder)
            titleView.text = textBuilder
            avatarView.bindProfile(info.findProfile(msg.from))
        } else {
            nameFormatter.appendDialog(dialog, info, textBuilder)
            titleView.text = textBuilder
            avatarView.bindDialog(dialog, info)
        }

        // The casper icon appears only in dialog mode and only when chatSettings exists with
        // isCasper true; a null chatSettings hides it. The icon is tinted with the dialog's theme
        // color.
        if (!flag && dialog.chatSettings?.isCasper == true) {
            casperView.setVisible(true)
            casperView.setColorFilter(dialog.theme.toColor())
        } else {
            casperView.setVisible(false)
        }
    }

    override fun bind(models: DialogItem) {
        // The listener is replaced on each bind so it captures the current item; adapterPosition
        // is read when the click happens, not when the row is bound.
        itemView.onClick {
            callback.onItemClicked(models.dialog, models.msg.vkId, adapterPosition)
        }
        bindContent(models.dialog, models.msg, models.profiles, models.query, models.userContent, models.flag)
    }
}
