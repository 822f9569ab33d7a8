/*
 * Opens a SQLite database at schema version 1 with one models table whose columns mirror
 * MLModelDto's fields.
 */
package com.vk.ml

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The database of the downloaded models, named by the caller.
 */
internal class ModelsSQL(context: Context, dbName: String) : SQLiteOpenHelper(context, dbName, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE models (feature_id INTEGER, model_path TEXT, model_version INTEGER, meta TEXT, meta_version INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // An upgrade drops every stored row and starts over with an empty table.
        db.execSQL("DROP TABLE IF EXISTS models")
        onCreate(db)
    }
}
