package com.vk.core.sqlite

import android.database.Cursor

fun Cursor.getIntValue(column: String): Int = getInt(getColumnIndexOrThrow(column))

fun Cursor.getStringValue(column: String): String? = getString(getColumnIndexOrThrow(column))
