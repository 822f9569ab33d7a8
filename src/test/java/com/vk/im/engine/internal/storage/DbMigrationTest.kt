/*
 * Checks the database migration on a database freshly created with the current schema. Two
 * messages with attach rows are inserted, and a migration from 268 to 269 is expected to clear the
 * blob and phase of the message whose attach row has content type 18, and to delete that row,
 * while the message with type 9 keeps both. A migration from 200 must throw TooOldDbException, and
 * a migration from 257 to 258 must create bot_btn_in_loading again after the test drops it. The
 * lazily opened database is shared by the helper and the test, and it is closed after each test.
 */
package com.vk.im.engine.internal.storage

import com.vk.im.engine.internal.storage.structure.DbMigration
import com.vk.im.engine.internal.storage.structure.DbMigrationImpl
import com.vk.im.engine.internal.storage.structure.DbSchemaImpl
import com.vk.im.engine.internal.storage.structure.TooOldDbException
import com.vk.im.engine.models.Member
import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteOpenHelper
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DbMigrationTest {

    private val db: SQLiteDatabase by lazy {
        val schema = DbSchemaImpl.instance
        // Tables are created at the schema's current version, and onUpgrade does nothing, so only
        // DbMigrationImpl.migrate changes the tables here.
        object : SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "im-migration.sqlite", null, schema.version) {
            override fun onCreate(db: SQLiteDatabase) = schema.createTables(db)
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase
    }

    @After
    fun close() = db.close()

    /**
     * localId also serves as vk_id, weight and attach_local_id, so each call needs a distinct id;
     * each message gets a two-byte attach blob and phase_id 5, and its attach row points at it
     * through msg_local_id.
     */
    private fun insertMsgWithAttach(localId: Int, contentType: Int) {
        db.execSQL(
            "INSERT INTO messages (local_id, vk_id, dialog_id, cnv_msg_id, random_id, time, weight, from_member_type, " +
                "from_member_id, is_incoming, sync_state, has_space_before, has_space_after, is_expired, is_silent, phase_id, " +
                "type, keyboard_exists, attach) VALUES (?, ?, 7, 0, 0, 0, ?, 1, 100, 1, 0, 0, 0, 0, 0, 5, 1, 0, ?)",
            arrayOf(localId, localId, localId, byteArrayOf(1, 2))
        )
        db.execSQL(
            "INSERT INTO message_attaches (msg_local_id, attach_local_id, content_type, content_id, content_owner_id) VALUES (?, ?, ?, 1, 1)",
            arrayOf(localId, localId, contentType)
        )
    }

    @Test
    fun migrationDropsTheAttachesOfARemovedKindAndRefusesTooOldDatabases() {
        insertMsgWithAttach(1, 18)
        insertMsgWithAttach(2, 9)
        DbMigrationImpl.migrate(DbMigration.Args(db, 268, 269, Member()))

        // Expected rows: message 1 (type 18) has attach IS NULL = 1 and phase_id 0, and message 2
        // (type 9) has 0 and keeps phase 5.
        db.rawQuery("SELECT local_id, attach IS NULL, phase_id FROM messages ORDER BY local_id", null).use {
            it.moveToFirst()
            assertEquals(listOf(1, 1, 0), listOf(it.getInt(0), it.getInt(1), it.getInt(2)))
            it.moveToNext()
            assertEquals(listOf(2, 0, 5), listOf(it.getInt(0), it.getInt(1), it.getInt(2)))
        }
        db.rawQuery("SELECT content_type FROM message_attaches", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(9, it.getInt(0))
        }

        // runCatching keeps the thrown exception, so the next line can check its type instead of
        // the test failing.
        val tooOld = runCatching { DbMigrationImpl.migrate(DbMigration.Args(db, 200, 269, Member())) }.exceptionOrNull()
        assertTrue(tooOld is TooOldDbException)

        // The oldest version that the first migration (to 258) takes up is 257.
        db.execSQL("DROP TABLE bot_btn_in_loading")
        DbMigrationImpl.migrate(DbMigration.Args(db, 257, 258, Member()))
        // COUNT(*) fails if the table is missing, so a successful query with a first row shows
        // that the 257 step created it.
        db.rawQuery("SELECT COUNT(*) FROM bot_btn_in_loading", null).use { assertTrue(it.moveToFirst()) }
    }
}
