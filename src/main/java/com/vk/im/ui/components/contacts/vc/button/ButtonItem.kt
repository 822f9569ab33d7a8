/*
 * Models the fixed action rows as singleton list items, each pairing a string resource title with
 * a constant id.
 */
package com.vk.im.ui.components.contacts.vc.button

import androidx.annotation.StringRes
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem

/** The action rows over and under the contacts: create a chat, create a disappearing chat, invite. */
sealed class ButtonItem(@StringRes val title: Int, private val id: Int) : ListItem {
    /**
     * Each button returns its own constant, -1, -2 or -3, so the three rows never share an item
     * id.
     */
    override fun getItemId(): Int = id

    /**
     * Objects, so there is one instance of each button and comparing buttons compares identity.
     */
    object CreateChatButton : ButtonItem(R.string.vkim_contacts_create_chat, -1)
    object CasperChatButton : ButtonItem(R.string.vkim_chat_settings_create_casper_chat, -2)
    object InviteButton : ButtonItem(R.string.vkim_contacts_invite, -3)
}
