/*
 * Shows who authored a wall post attached to a message, with their avatar, formatted name and the
 * post date. The child views are looked up once when the view is inflated. Each bind builds a
 * Member from the attach's fromId, and the avatar, the title and the click handler all read that
 * member. A click passes the most recently bound member to the adapter callback and does nothing
 * before the first bind.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.onClick
import com.vk.core.util.TimeUtils
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.views.avatars.AvatarView

class MsgPartWallPostOwnerHolder : MsgPartHolderBase<AttachWall>() {

    private val nameFormatter = DisplayNameFormatter()
    /**
     * Reused across binds to avoid a new builder per item; updateTitle clears it first, so names
     * from earlier items don't pile up.
     */
    private val titleBuilder = StringBuilder()
    /**
     * Stays null until the first onBind, and is replaced on every rebind, so a click always
     * reports the member currently shown.
     */
    private var member: Member? = null
    private lateinit var avatarView: AvatarView
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val itemView = inflater.inflate(R.layout.vkim_msg_part_wall_post, parent, false)
        avatarView = itemView.findViewById(R.id.avatar)
        titleView = itemView.findViewById(R.id.title)
        subtitleView = itemView.findViewById(R.id.subtitle)
        itemView.onClick {
            // Copied to a local so the null check smart-casts; the mutable property itself can't
            // be smart-cast.
            val member = member
            if (member != null) {
                adapterCallback?.onMemberClick(member)
            }
        }
        return itemView
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        titleView.setTextColor(colors.bubbleColor2)
        subtitleView.setTextColor(colors.bubbleColor6)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        // Must run before updateAvatar and updateTitle, since both read member; attach is expected
        // to be set by the base class before onBind.
        member = Member.fromPublicId(attach!!.fromId)
        updateAvatar(args)
        updateTitle(args)
        updateSubtitle()
    }

    private fun updateSubtitle() {
        val date = attach!!.date.toInt()
        subtitleView.text = TimeUtils.formatDate(date)
    }

    private fun updateTitle(args: MsgPartHolderBindArgs) {
        // Without this reset, each rebind would append the new name after the previous one.
        titleBuilder.setLength(0)
        nameFormatter.appendMember(member, args.profiles, titleBuilder, true)
        titleView.text = titleBuilder
    }

    private fun updateAvatar(args: MsgPartHolderBindArgs) {
        avatarView.bind(member, args.profiles)
    }
}
