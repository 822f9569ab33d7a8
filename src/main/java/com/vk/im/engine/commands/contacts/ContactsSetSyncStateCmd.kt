/*
 * Writes the state with the current time into contacts storage, then posts
 * OnContactsSyncStateChangedEvent carrying the state and changerTag.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnContactsSyncStateChangedEvent
import com.vk.im.engine.models.contacts.ContactSyncState

/** Stores the state of the contacts sync and tells it (the contacts screens show it). */
class ContactsSetSyncStateCmd(private val state: ContactSyncState, private val changerTag: Any? = null) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        env.storageManager.contactsStorage.setSyncState(state, env.currentTime)
        // Posted after the write, so a listener that reads storage on this event sees the new
        // state.
        env.postEvent(this, OnContactsSyncStateChangedEvent(state, changerTag))
    }

    override fun toString() = "ContactsSetSyncStateCmd(state=$state)"
}
