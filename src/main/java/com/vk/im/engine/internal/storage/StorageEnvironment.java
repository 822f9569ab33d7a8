/*
 * Gives storage code the SQLite database, the storage manager and per-type trigger creation.
 */
package com.vk.im.engine.internal.storage;

import io.requery.android.database.sqlite.SQLiteDatabase;

public interface StorageEnvironment {

    SQLiteDatabase getDatabase();

    StorageManager getStorageManager();

    <T> StorageTrigger<T> createTrigger(Class<T> clazz);
}
