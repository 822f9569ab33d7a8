/*
 * Holds new-chat screen state: ids, a flag, loaded profiles, entered text and a title, all
 * defaulting to empty values.
 */
package com.vk.im.ui.components.new_chat

import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.users.User

class Model(
        val ids: List<Int> = ArrayList(),
        val flag: Boolean = false,
        profile: Profile = User(),
        var profiles: List<Profile> = emptyList(),
        var text: CharSequence = "",
        var title: String = "") {
    fun setProfile(profile: Profile) {

    }
}
