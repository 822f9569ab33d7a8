/*
 * Stores values by key in the key_value table. Booleans, ints, longs and strings go through
 * getSimple and putSimple as text in value_simple, and blobs go to value_blob. Each writer sets
 * the other column to NULL.
 */
package com.vk.im.engine.internal.storage.delegates.key_value

import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment

/**
 * Values by name in the key_value table: simple values as text, others as a blob.
 */
class KeyValueStorageManager(private val env: StorageEnvironment) {

    private fun getSimple(key: String): String? =
        env.database.rawQuery("SELECT value_simple FROM key_value WHERE key = ?", arrayOf(key))
            .mapRows { it.getString(0) }.firstOrNull()

    private fun putSimple(key: String, value: String) {
        // Setting value_blob to NULL means a key written here keeps no earlier blob.
        env.database.execSQL("REPLACE INTO key_value(key, value_simple, value_blob) VALUES(?, ?, NULL)", arrayOf(key, value))
    }

    /**
     * toBoolean is true only for "true" in any case. Any other stored text gives false, and only a
     * missing key gives null.
     */
    fun getBoolean(key: String): Boolean? = getSimple(key)?.toBoolean()

    fun getBoolean(key: String, default: Boolean): Boolean = getBoolean(key) ?: default

    fun putBoolean(key: String, value: Boolean) = putSimple(key, value.toString())

    /**
     * The default is returned both when the key is missing and when the stored text is not an int.
     */
    fun getInt(key: String, default: Int): Int = getSimple(key)?.toIntOrNull() ?: default

    fun putInt(key: String, value: Int) = putSimple(key, value.toString())

    fun getLongOrNull(key: String): Long? = getSimple(key)?.toLongOrNull()

    fun putLong(key: String, value: Long) = putSimple(key, value.toString())

    fun getString(key: String): String? = getSimple(key)

    fun putString(key: String, value: String) = putSimple(key, value)

    fun getBlob(key: String): ByteArray? =
        env.database.rawQuery("SELECT value_blob FROM key_value WHERE key = ?", arrayOf(key))
            .mapRows { it.getBlob(0) }.firstOrNull()

    fun putBlob(key: String, value: ByteArray) {
        // Clears value_simple, so getString and the typed getters return null or their default for
        // this key afterward.
        env.database.execSQL("REPLACE INTO key_value(key, value_simple, value_blob) VALUES(?, NULL, ?)", arrayOf<Any>(key, value))
    }

    fun remove(key: String) {
        env.database.execSQL("DELETE FROM key_value WHERE key = ?", arrayOf(key))
    }
}
