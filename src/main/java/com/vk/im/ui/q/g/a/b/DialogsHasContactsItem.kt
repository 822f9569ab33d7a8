/*
 * Adapter list item holding only a nullable contact sync state, which alone decides equals,
 * hashCode and toString; equal states give equal items, and a null state hashes to 0.
 */
package com.vk.im.ui.q.g.a.b

import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.ui.views.adapter_delegate.ListItem

class DialogsHasContactsItem(
    private val contactSyncState: ContactSyncState?
) : ListItem {

    override fun equals(other: Any?): Boolean {
        return if (this === other) true else other is DialogsHasContactsItem && contactSyncState == other.contactSyncState
    }

    override fun hashCode(): Int {
        return contactSyncState?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "DialogsHasContactsItem(contactSyncState=$contactSyncState)"
    }
}
