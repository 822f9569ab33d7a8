/*
 * Row model for the empty-contacts state that holds only a ContactSyncState; equals and hashCode
 * use that state, so rows with the same state compare equal.
 */
package com.vk.im.ui.components.contacts.vc.nocontacts

import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.ui.views.adapter_delegate.ListItem

class NoContactsItem(val state: ContactSyncState) : ListItem {
    override fun hashCode(): Int = state.hashCode()

    override fun equals(other: Any?): Boolean = this === other || other is NoContactsItem && state == other.state

    override fun toString(): String = "NoContactsItem(state=$state)"
}
