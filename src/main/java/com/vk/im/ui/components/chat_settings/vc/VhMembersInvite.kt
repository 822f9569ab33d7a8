/*
 * Invite-members row with no bind logic of its own: init makes the whole itemView a button that
 * calls callback.onInviteMembersClick().
 */
package com.vk.im.ui.components.chat_settings.vc

import android.view.ViewGroup
import androidx.annotation.UiThread
import com.vk.extensions.onClick
import com.vk.im.ui.R
@UiThread
class VhMembersInvite(val callback: AdapterCallback, parent: ViewGroup)
    : VhBase<ListItems.MembersInviteItem>(R.layout.vkim_chat_settings_members_invite, parent) {
    init {
        itemView.onClick { callback.onInviteMembersClick() }
    }
}
