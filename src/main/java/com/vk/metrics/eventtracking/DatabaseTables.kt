/*
 * Wipes a SQLite database's schema: it lists every table in sqlite_master, keeps sqlite_sequence
 * and android_metadata, and drops the rest inside one transaction. The file name annotation lets
 * Java call it as DatabaseTables.dropAllTables.
 */
@file:JvmName("DatabaseTables")

package com.vk.metrics.eventtracking

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

// Drops every table except the ones maintained by SQLite and Android themselves.
fun dropAllTables(database: SQLiteDatabase) {
    // All drops run in one transaction, so a failure partway leaves every table in place.
    database.beginTransaction()
    var c: Cursor? = null
    try {
        // Names are collected first and dropped only after the scan, so the schema is not altered
        // while the cursor over sqlite_master is still being read.
        val tablesToDelete = arrayListOf<String>()
        c = database.rawQuery("SELECT tbl_name FROM sqlite_master WHERE type='table'", null)
        // An empty result skips moveToFirst and the loop, so nothing is dropped and the
        // transaction still commits.
        if (c.count != 0) {
            c.moveToFirst()
            while (!c.isAfterLast) {
                val tableName = c.getString(0)
                if (!isSystemTable(tableName)) {
                    tablesToDelete += tableName
                }
                c.moveToNext()
            }
        }
        for (name in tablesToDelete) {
            database.execSQL("DROP TABLE IF EXISTS $name")
        }
        database.setTransactionSuccessful()
    } finally {
        // The cursor is closed whether the scan and the drops succeed or fail, and before the
        // transaction ends.
        c?.close()
        database.endTransaction()
    }
}

/**
 * Only these two names count as system tables; any other table is dropped.
 */
private fun isSystemTable(tableName: String): Boolean {
    // This is an exact, case-sensitive match, so a name that differs only in case is dropped.
    return when (tableName) {
        "sqlite_sequence",
        "android_metadata" -> {
            true
        }
        else -> {
            false
        }
    }
}
