/*
 * Binds one dialog suggestion row: the avatar, the formatted name, a verified mark, a click that
 * reports the dialog to the callback, and a dimmed look when the row is disabled. bind sets each
 * of these again every time it runs, so it is meant to be called on every reuse of the holder.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.extensions.onClick
import com.vk.core.utils.VerifyInfoHelper
import com.vk.dto.common.VerifyInfo
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.views.avatars.AvatarView

class HintVh(
    view: View,
    private val callback: VcCallback
) : RecyclerView.ViewHolder(view) {
    private val avatarView: AvatarView = view.findViewById(R.id.vkim_avatar)
    private val nameView: TextView = view.findViewById(R.id.vkim_name)
    private val verifiedView: ImageView = view.findViewById(R.id.vkim_verified)
    private val nameFormatter = DisplayNameFormatter("\u2026")

    fun bind(dialog: Dialog, enabled: Boolean, info: ProfilesSimpleInfo) {
        avatarView.bind(dialog, info)
        nameView.text = nameFormatter.formatDialog(dialog, info)

        // The verified badge is driven only by the profile's isVerified flag; a chat, or a dialog
        // missing from info, gets false and no mark.
        VerifyInfoHelper.bindVerifyIcon(
            verifiedView,
            true,
            VerifyInfo(
                !dialog.isChat() && info[dialog.id]?.isVerified == true,
                false
            )
        )

        // The listener is replaced on each bind, so a recycled row reports its current dialog; 0
        // is always passed as the third argument.
        itemView.onClick {
            callback.onDialogClicked(dialog, info, 0)
        }

        // Disabling only dims the row; the click listener above is set either way.
        if (enabled) {
            itemView.alpha = 1f
        } else {
            itemView.alpha = 0.4f
        }
    }
}
