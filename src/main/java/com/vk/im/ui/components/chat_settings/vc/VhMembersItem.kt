/*
 * Binds one member row of the chat settings list: avatar, online mark, display name, kick button
 * and a subtitle. The click listeners are set once in init and read the member field at click
 * time, so they act on whatever member the latest bind stored. The subtitle shows the invite time
 * for pending requests and the online status for everyone else.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.UiThread
import com.vk.core.formatters.OnlineFormatter
import com.vk.extensions.onClick
import com.vk.extensions.show
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.ui.formatters.DialogTimeFormatter
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.getOnlineStatusForDialogMember
import com.vk.im.ui.views.bindOnlineStatus
import com.vk.im.ui.views.avatars.AvatarView
import com.vk.im.ui.R
@UiThread
class VhMembersItem(
    val callback: AdapterCallback,
    group: ViewGroup
) : VhBase<ListItems.MemberItem>(R.layout.vkim_chat_settings_members_item, group) {

    private val avatarView: AvatarView = itemView.findViewById(R.id.avatar)
    private val onlineView: ImageView = itemView.findViewById(R.id.online)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
    private val kickView: View = itemView.findViewById(R.id.kick)
    private val displayNameFormatter = DisplayNameFormatter()
    private val onlineFormatter = OnlineFormatter(context)
    private val dialogTimeFormatter = DialogTimeFormatter(context)
    /**
     * Reused across binds; bind clears it with setLength(0) before formatting, so text from an
     * earlier row never builds up.
     */
    private val inviteTimeBuffer = StringBuffer()
    /**
     * Holds an empty DialogMember until the first bind, so a click before then reports that
     * placeholder.
     */
    private var member = DialogMember()

    init {
        itemView.onClick {
            callback.onMemberClick(member)
        }
        kickView.onClick {
            callback.onMemberKickClick(member)
        }
    }

    override fun bind(item: ListItems.MemberItem) {
        val member = item.member
        val info = item.profiles

        // Stored so the listeners from init report this row's member when the view is recycled.
        this.member = member

        avatarView.bind(member.member, info.toSimpleInfo())
        onlineView.bindOnlineStatus(member.member, info)

        titleView.text = displayNameFormatter.formatMember(member.member, info)

        // The same button appears for members that can be kicked and for pending requests.
        kickView.visibility = if (member.canKick || member.isRequest) View.VISIBLE else View.GONE
        if (item.member.isRequest) {
            inviteTimeBuffer.setLength(0)
            // A recycled view may have had its subtitle hidden by the online branch, so it is
            // shown again here.
            subtitleView.show()
            dialogTimeFormatter.formatTime(member.date, inviteTimeBuffer)
            subtitleView.text = context.getString(R.string.vkim_chat_invite_time, inviteTimeBuffer)
        } else {
            val onlineStatus = onlineFormatter.getOnlineStatusForDialogMember(member, info)
            // A blank status hides the subtitle rather than leaving an empty line.
            subtitleView.visibility = if (onlineStatus.isBlank()) View.GONE else View.VISIBLE
            subtitleView.text = onlineStatus
        }
    }
}
