/*
 * Closed set of list rows: only the profile row carries data, a Profile, and the other four are
 * singleton objects.
 */
package com.vk.im.ui.components.viewcontrollers.popup.create_msg

import com.vk.im.engine.models.Profile

sealed class Item {
    class ProfileItem(val profile: Profile) : Item()
    object DividerItem : Item()
    object NewMsgItem : Item()
    object NewChatItem : Item()
    object LoadingItem : Item()
}
