/*
 * Keeps game requests in one SQLite table through a single process-wide helper. addGameRequest
 * writes rows keyed by request id, replacing any row with the same id. getGameRequests reads one
 * game's rows, highest id first, and pairs each with the sender's profile, looked up by from_id in
 * the array the caller passes.
 */
package com.vtosters.lite.data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.SparseArray
import com.vk.dto.games.GameRequest
import com.vk.dto.user.UserProfile

/**
 * The app's own small database: the games' requests kept on the device (who sent what, for which
 * game), read by the game's page with the senders the page's answer named.
 */
class Database private constructor(context: Context) : SQLiteOpenHelper(context, "vtosters.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE game_requests (id INTEGER PRIMARY KEY, app_id INTEGER NOT NULL, from_id INTEGER NOT NULL, text TEXT)")
    }

    /**
     * SQLiteOpenHelper calls this only when the version passed to it rises above the stored one,
     * and at version 1 there is nothing here to do.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Keeps a request of game [appId] from user [fromId]. */
    fun addGameRequest(id: Int, appId: Int, fromId: Int, text: String?) {
        // CONFLICT_REPLACE makes a repeated id overwrite the earlier row rather than fail.
        writableDatabase.insertWithOnConflict("game_requests", null, ContentValues().apply {
            put("id", id)
            put("app_id", appId)
            put("from_id", fromId)
            put("text", text)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The requests of game [appId], their senders taken from [profiles] (null where it names none). */
    fun getGameRequests(appId: Int, profiles: SparseArray<UserProfile>): ArrayList<GameRequest> {
        val result = ArrayList<GameRequest>()
        // use closes the cursor even if building a request throws. The app id is passed as a bound
        // argument string.
        readableDatabase.query("game_requests", arrayOf("id", "from_id", "text"), "app_id = ?", arrayOf(appId.toString()), null, null, "id DESC").use { cursor ->
            while (cursor.moveToNext()) {
                // Columns are read by their position in the projection (0 id, 1 from_id, 2 text).
                // A from_id that is absent from profiles gives a null sender.
                result += GameRequest(cursor.getInt(0), appId, profiles.get(cursor.getInt(1)), cursor.getString(2))
            }
        }
        return result
    }

    companion object {
        @Volatile
        private var instance: Database? = null

        /**
         * Double-checked locking on the volatile field creates the helper only once. The helper is
         * built on the application context, so no activity is held.
         */
        @JvmStatic
        fun getInstance(context: Context): Database =
            instance ?: synchronized(this) { instance ?: Database(context.applicationContext).also { instance = it } }
    }
}
