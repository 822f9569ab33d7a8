/*
 * Renders the header of a wall-post attachment: a line naming the kind of post and, when the
 * post's author differs from the wall owner, a sub-header with the owner's display name.
 * inflateView must run first to bind both TextViews. onBind then picks the header string from the
 * attach's source type and the fromId/ownerId comparison. The StringBuilder and the name formatter
 * are kept per holder and reused on every bind.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.visible
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.SourceType
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter

class MsgPartWallPostHeaderHolder : MsgPartHolderBase<AttachWall>() {
    private lateinit var headerView: TextView
    private lateinit var subHeaderView: TextView

    /**
     * Cleared and refilled each time the sub-header is bound.
     */
    private val subHeaderText = StringBuilder()
    private val nameFormatter = DisplayNameFormatter()
    /**
     * Set only when fromGroup is true; otherwise it keeps the value from an earlier bind, while
     * the sub-header stays hidden.
     */
    private var sender: Member? = null

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.vkim_msg_part_wall_post_header, parent, false)
        headerView = view.findViewById(R.id.header)
        subHeaderView = view.findViewById(R.id.subheader)
        return view
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        headerView.setTextColor(colors.bubbleColor6)
        subHeaderView.setTextColor(colors.bubbleColor6)
    }

    /**
     * attach must already be set, and args.attach must be an AttachWall, or the cast throws.
     */
    override fun onBind(args: MsgPartHolderBindArgs) {
        val wall = attach!!
        val res = headerView.context.resources
        val sourceType = (args.attach as AttachWall).sourceType
        // For example, fromId 5 and ownerId -10 give true, which shows the sub-header; equal ids
        // give false and hide it.
        val fromGroup = wall.fromId != wall.ownerId
        if (fromGroup) {
            // The name shown in the sub-header is the wall owner's, resolved through ownerId, not
            // the author's.
            sender = Member.fromPublicId(wall.ownerId)
            bindSubHeader(args)
            subHeaderView.visible = true
        } else {
            subHeaderView.visible = false
        }
        // USER is split by fromGroup, GROUP ignores fromGroup, and any other source type falls
        // back to the from-user string.
        val text = when (sourceType) {
            SourceType.USER -> {
                if (fromGroup) {
                    res.getString(R.string.vkim_msg_list_wall_post_user_from_group)
                } else {
                    res.getString(R.string.vkim_msg_list_wall_post_from_user)
                }
            }
            SourceType.GROUP -> {
                res.getString(R.string.vkim_msg_list_wall_post_from_group)
            }
            else -> {
                res.getString(R.string.vkim_msg_list_wall_post_from_user)
            }
        }
        headerView.text = text
    }

    private fun bindSubHeader(args: MsgPartHolderBindArgs) {
        // Reset so that names from a previous bind do not accumulate in the reused builder.
        subHeaderText.setLength(0)
        nameFormatter.appendMember(sender, args.profiles, subHeaderText, true)
        subHeaderView.text = subHeaderText
    }
}
