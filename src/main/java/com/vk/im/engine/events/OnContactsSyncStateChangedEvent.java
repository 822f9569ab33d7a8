/*
 * Reports a new contact sync state together with the changerTag of the change. The state is
 * exposed through getSyncState. toString prints only the state in parentheses and leaves out
 * changerTag.
 */
package com.vk.im.engine.events;

import com.vk.im.engine.models.contacts.ContactSyncState;

public final class OnContactsSyncStateChangedEvent extends Event {
    private final ContactSyncState syncState;

    public OnContactsSyncStateChangedEvent(ContactSyncState syncState, Object changerTag) {
        super(changerTag);
        this.syncState = syncState;
    }

    public final ContactSyncState getSyncState() {
        return this.syncState;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnContactsSyncStateChangedEvent(");
        sb.append(this.syncState);
        sb.append(')');
        return sb.toString();
    }
}
