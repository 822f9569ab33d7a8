/*
 * Holds the storage manager, database and trigger factory passed in at construction and returns
 * them unchanged. The fields are final, so every caller of one instance sees the same three
 * objects. Trigger creation is forwarded to the factory on each call.
 */
package com.vk.im.engine.internal.storage;

import io.requery.android.database.sqlite.SQLiteDatabase;

public final class StorageEnvironmentImpl implements StorageEnvironment {

    private final StorageManager storageManager;
    private final SQLiteDatabase database;
    private final StorageTriggerFactory triggerFactory;

    public StorageEnvironmentImpl(StorageManager storageManager, SQLiteDatabase database, StorageTriggerFactory triggerFactory) {
        this.storageManager = storageManager;
        this.database = database;
        this.triggerFactory = triggerFactory;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public StorageManager getStorageManager() {
        return storageManager;
    }

    @Override
    public <T> StorageTrigger<T> createTrigger(Class<T> clazz) {
        return triggerFactory.create(clazz);
    }
}
