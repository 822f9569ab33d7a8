/*
 * Describes a schema by its version number and how it sets up a database.
 */
package com.vk.im.engine.internal.storage.structure;

import io.requery.android.database.sqlite.SQLiteDatabase;

public interface DbSchema {

    int getVersion();

    void createTables(SQLiteDatabase db);

    void onCreate(SQLiteDatabase db);

}
