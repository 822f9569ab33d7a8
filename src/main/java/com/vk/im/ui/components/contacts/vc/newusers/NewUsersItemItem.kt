/*
 * List row model that carries a list of profiles; hashCode, equals and toString all derive from
 * that list alone, so two rows with equal profile lists compare equal.
 */
package com.vk.im.ui.components.contacts.vc.newusers

import com.vk.im.engine.models.Profile
import com.vk.im.ui.views.adapter_delegate.ListItem

class NewUsersItemItem(val profiles: List<Profile>) : ListItem {
    override fun hashCode(): Int = profiles.hashCode()

    override fun equals(other: Any?): Boolean {
        return this === other || other is NewUsersItemItem && profiles == other.profiles
    }

    override fun toString(): String = "NewUsersItem(profiles=$profiles)"
}
