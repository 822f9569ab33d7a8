package com.vk.im.ui.components.contacts

import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.contacts.ContactSyncState

/**
 * Состояние страницы
 */
data class ContactsListState(
        val syncState: ContactSyncState = ContactSyncState.HIDDEN,
        val permissionRequestFirstTime: Long = 0L,
        val permissionRequestLifeTime: Long = 0L,
        var hintUsers: List<Profile> = listOf(),
        var birthdays: List<Profile> = listOf(),
        var newUsers: List<Profile> = listOf(),
        var contactListLoaded: Boolean = false,
        var hasNewLocalContacts: Boolean = false,
        val sortOrder: SortOrder = SortOrder.BY_ONLINE
)
