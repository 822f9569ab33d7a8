/*
 * Renders one dialog row in the message search list. The factory inflates the row layout and keeps
 * the callback, and bind fills in the avatar, the formatted name, the verified mark and the casper
 * icon from the dialog and its profiles. A click sends the dialog, its profiles and the row's
 * position back through the callback.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.vk.core.utils.VerifyInfoHelper
import com.vk.dto.common.VerifyInfo
import com.vk.extensions.onClick
import com.vk.extensions.setVisible
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.themes.toColor
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.avatars.AvatarView

class VhPeer private constructor(
    view: View,
    private val callback: VcCallback
) : ListItemViewHolder<ProfileItem>(view) {

    private val casperView = itemView.findViewById<AppCompatImageView>(R.id.casper_icon)
    private val avatar = itemView.findViewById<AvatarView>(R.id.avatar)
    private val text = itemView.findViewById<TextView>(R.id.text)
    private val formatter = DisplayNameFormatter()

    override fun bind(models: ProfileItem) {
        bindDialog(models.dialog, models.profiles)
        // Rows whose flag is false are drawn at 40% opacity. Both branches set alpha, so a reused
        // holder never keeps an earlier row's dimming.
        if (models.flag) {
            itemView.setAlpha(1F)
        } else {
            itemView.setAlpha(0.4F)
        }
    }

    private fun bindDialog(dialog: Dialog, profiles: ProfilesSimpleInfo) {
        // The listener is replaced on each bind so that it captures this row's dialog.
        // adapterPosition is read when the click happens, not when the row is bound.
        itemView.onClick {
            callback.onDialogClicked(dialog, profiles, adapterPosition)
        }
        avatar.bind(dialog, profiles)
        text.text = formatter.formatDialog(dialog, profiles)
        // The verified mark comes from the profile whose id matches the dialog id; a chat or a missing
        // profile counts as not verified.
        VerifyInfoHelper.bindVerifyInfo(text, VerifyInfo(!dialog.isChat() && profiles.get(dialog.id)?.isVerified == true, false))
        // The icon is hidden explicitly in the else branch because the holder is reused and could
        // still show it from a previous dialog.
        if (dialog.chatSettings?.isCasper == true) {
            casperView.setVisible(true)
            casperView.setColorFilter(dialog.theme.toColor())
        } else {
            casperView.setVisible(false)
        }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, callback: VcCallback): VhPeer {
            val view = inflater.inflate(R.layout.vkim_peer_list_item, parent, false)
            return VhPeer(view, callback)
        }
    }
}
