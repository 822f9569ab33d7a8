/*
 * Keeps the sync phase, the lp_pts and lp_ts values and a database-invalid flag in key-value
 * storage. It also hands out Int ids by inserting rows into the integer_generator table. Ids come
 * from SQLite row ids, which keep rising across calls until clearIdGenerator deletes the rows.
 */
package com.vk.im.engine.internal.storage.f.c

import com.vk.core.sqlite.getIntOrNull
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.libsqliteext.rawQuery

class SystemStorageManager(private val environment: StorageEnvironment) {

    companion object {
        /**
         * Equals Int.MAX_VALUE, the largest row id that still fits in the Int returned by
         * generateId.
         */
        private const val ID_MAX_RANGE = 2147483647
    }

    fun clearIdGenerator() {
        environment.database.execSQL("DELETE FROM integer_generator")
    }

    fun setPhase(phase: Int) {
        environment.storageManager.keyValueStorage.putInt("phase", phase)
    }

    /**
     * Returns 0 when no phase has been stored yet.
     */
    fun getPhase(): Int = environment.storageManager.keyValueStorage.getInt("phase", 0)

    /**
     * Returns null when the value was never stored, unlike getPhase, which falls back to 0.
     */
    fun getLpPts(): Long? = environment.storageManager.keyValueStorage.getLongOrNull("lp_pts")

    fun getLpTs(): Long? = environment.storageManager.keyValueStorage.getLongOrNull("lp_ts")

    fun setLpPts(lp_pts: Long) {
        environment.storageManager.keyValueStorage.putLong("lp_pts", lp_pts)
    }

    fun setLpTs(lp_ts: Long) {
        environment.storageManager.keyValueStorage.putLong("lp_ts", lp_ts)
    }

    fun generateId(): Int {
        // Inserting NULL into id lets SQLite assign the next row id, which executeInsert returns.
        val statement = environment.database.compileStatement("INSERT INTO integer_generator(id) VALUES(NULL)")
        // use closes the compiled statement even when the insert or the range check throws.
        return statement.use {
            val longId = it.executeInsert()
            // For example, a row id of 2147483648 throws here instead of wrapping to a negative
            // number in toInt.
            if (longId > ID_MAX_RANGE) {
                throw RuntimeException("Sorry, you have used all ID's range (int). Re-install app. Soryan :(")
            }
            longId.toInt()
        }
    }

    fun getLastGeneratedId(): Int {
        // MAX over an empty table yields NULL, so the result falls back to 0.
        val cursor = rawQuery(environment.database, "SELECT MAX(id) FROM integer_generator")
        return getIntOrNull(cursor) ?: 0
    }

    fun markDbInvalid() {
        environment.storageManager.keyValueStorage.putBoolean("db_is_invalid", true)
    }

    /**
     * Returns false until markDbInvalid has stored the flag.
     */
    fun isDbInvalid(): Boolean = environment.storageManager.keyValueStorage.getBoolean("db_is_invalid", false)
}
