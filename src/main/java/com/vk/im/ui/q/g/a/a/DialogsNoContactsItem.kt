/*
 * List item whose equality, hash and text depend only on the nullable contact sync state; items
 * with equal states are equal, and a null state hashes to 0.
 */
package com.vk.im.ui.q.g.a.a

import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.ui.views.adapter_delegate.ListItem

class DialogsNoContactsItem(
    private val syncState: ContactSyncState?
) : ListItem {

    override fun equals(other: Any?): Boolean {
        return if (this === other) true else other is DialogsNoContactsItem && syncState == other.syncState
    }

    override fun hashCode(): Int {
        return syncState?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "DialogsNoContactsItem(syncState=$syncState)"
    }
}
