/*
 * Groups a list of contact profiles, their profile info and a list state into one value-compared
 * data class.
 */
package com.vk.im.ui.components.contacts

import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo

data class ContactsList(
    val contacts: List<Profile>,
    val profiles: ProfilesSimpleInfo,
    val state: ContactsListState
)
