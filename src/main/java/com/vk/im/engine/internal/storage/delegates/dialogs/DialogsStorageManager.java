/*
 * Groups the dialog history, entry and common storage managers, creating all three from one
 * storage environment at construction. The getters return those same instances on every call, so
 * callers share their state rather than getting fresh managers.
 */
package com.vk.im.engine.internal.storage.delegates.dialogs;

import com.vk.im.engine.internal.storage.StorageEnvironment;

public final class DialogsStorageManager {

    private final DialogsHistoryStorageManager historyStorageManager;

    private final DialogsEntryStorageManager entryStorageManager;

    private final DialogsCommonStorageManager commonStorageManager;

    public DialogsStorageManager(StorageEnvironment env) {
        historyStorageManager = new DialogsHistoryStorageManager(env);
        entryStorageManager = new DialogsEntryStorageManager(env);
        commonStorageManager = new DialogsCommonStorageManager(env);
    }

    public final DialogsCommonStorageManager getCommonStorageManager() {
        return commonStorageManager;
    }

    public final DialogsEntryStorageManager getEntryStorageManager() {
        return entryStorageManager;
    }

    public final DialogsHistoryStorageManager getHistoryStorageManager() {
        return historyStorageManager;
    }
}
