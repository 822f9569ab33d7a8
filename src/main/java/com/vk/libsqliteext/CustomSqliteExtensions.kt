/*
 * Wraps common requery SQLite chores: running a query with no bound arguments, running a block in
 * a deferred transaction, dropping every user table, and binding nullable, boolean and int values
 * to a statement. The calls chain together: dropAll and dropAllTables go through withTransaction,
 * which delegates to runInTransaction. dropAllTables lists tables with getTableNames, which uses
 * rawQuery. The binders map booleans and ints onto bindLong and map null onto bindNull.
 */
package com.vk.libsqliteext

import android.database.Cursor

import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteStatement

public fun rawQuery(
    database: SQLiteDatabase,
    sql: String,
): Cursor {
    return database.rawQuery(sql, null)
}

public fun <R> SQLiteDatabase.withTransaction(
    block: (SQLiteDatabase) -> R,
): R {
    // Returns whatever the block returns, once the transaction has ended.
    return runInTransaction(block)
}

fun SQLiteDatabase.dropAll() {
    // dropAllTables opens its own transaction, so here it runs nested inside this one.
    withTransaction {
        dropAllTables()
    }
}

fun SQLiteStatement.bindInt(index: Int, value: Int) {
    bindLong(index, value.toLong())
}

fun SQLiteStatement.bindNullableBoolean(
    index: Int,
    value: Boolean?,
) {
    // Null binds SQL NULL rather than false.
    if (value == null) bindNull(index)
    else bindBoolean(
        index = index,
        value = value,
    )
}

fun SQLiteStatement.bindNullableInt(
    index: Int,
    value: Int?,
) {
    if (value == null) bindNull(index)
    else bindInt(
        index = index,
        value = value,
    )
}

fun SQLiteStatement.bindNullableLong(
    index: Int,
    value: Long?,
) {
    if (value == null) bindNull(index)
    else bindLong(index, value)
}

fun SQLiteStatement.bindNullableString(
    index: Int,
    value: String?,
) {
    if (value == null) bindNull(index)
    else bindString(index, value)
}

fun SQLiteStatement.bindBoolean(
    index: Int,
    value: Boolean,
) {
    // Booleans are stored as integers, so true reads back as 1 and false as 0.
    bindInt(
        index = index,
        value = if (value) 1 else 0,
    )
}

fun SQLiteStatement.bindNullableBlob(
    index: Int,
    value: ByteArray?,
) {
    if (value == null) bindNull(index)
    else bindBlob(index, value)
}

fun <R> SQLiteDatabase.runInTransaction(block: (SQLiteDatabase) -> R): R {
    // A deferred transaction takes no database lock until its first statement runs.
    beginTransactionDeferred()
    try {
        val result = block(this)
        // This is reached only if the block returns; if it throws, endTransaction runs without
        // success being set and the work is rolled back.
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}

fun SQLiteDatabase.dropAllTables() {
    withTransaction {
        val existingTableNames = getTableNames()
            .filterNot {
                // These two bookkeeping tables are kept; every other table listed is dropped.
                it == "android_metadata" || it == "sqlite_sequence"
            }
        // Delete all tables
        for (table in existingTableNames) {
            // Each drop runs in the surrounding transaction, so all of them commit together.
            execSQL("DROP TABLE IF EXISTS $table")
        }
    }
}

fun SQLiteDatabase.getTableNames(): List<String> {
    val existingTableNames = mutableListOf<String>()
    with(rawQuery(this, "SELECT name FROM sqlite_master WHERE type='table'")) {
        try {
            // On an empty result moveToFirst is false, and an empty list is returned.
            if (moveToFirst()) {
                while (!isAfterLast) {
                    existingTableNames.add(getString(0))
                    moveToNext()
                }
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            close()
        }
    }
    return existingTableNames
}
