/*
 * Provides Kotlin extensions that read a Cursor's current row by column name, plus helpers that
 * read a cursor and then close it.
 */
package com.vk.core.sqlite

import android.database.Cursor

/**
 * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so a misnamed
 * column fails here instead of reading index -1.
 */
fun Cursor.getIntValue(column: String): Int = getInt(getColumnIndexOrThrow(column))

fun Cursor.getStringValue(column: String): String? = getString(getColumnIndexOrThrow(column))

fun Cursor.getLongValue(column: String): Long = getLong(getColumnIndexOrThrow(column))

/**
 * Any non-zero integer, as SQLite stores booleans, reads as true.
 */
fun Cursor.getBooleanValue(column: String): Boolean = getInt(getColumnIndexOrThrow(column)) != 0

fun Cursor.getBlobValue(column: String): ByteArray? = getBlob(getColumnIndexOrThrow(column))

/**
 * isNull is checked first so that NULL is told apart from 0.
 */
fun Cursor.getIntOrNullValue(column: String): Int? =
    getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) }

fun Cursor.getLongOrNullValue(column: String): Long? =
    getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }

/** The first column of the first row of [cursor] (null when there is no row or it is NULL); closes the cursor. */
fun getIntOrNull(cursor: Cursor): Int? = cursor.use {
    if (it.moveToFirst() && !it.isNull(0)) it.getInt(0) else null
}

/** Each row of the cursor read by [block]; closes the cursor. */
inline fun <T> Cursor.mapRows(block: (Cursor) -> T): List<T> = use {
    // moveToNext starts from the cursor's current position, so a fresh cursor yields every row;
    // count only sizes the list.
    val result = ArrayList<T>(it.count)
    while (it.moveToNext()) result.add(block(it))
    result
}
