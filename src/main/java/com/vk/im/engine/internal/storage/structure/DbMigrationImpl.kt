/*
 * Upgrades the message database from an older version to a newer one inside a single
 * withTransaction block. migrate walks each version after oldVersion up to newVersion, looks it up
 * in MIGRATION and runs the matching step; versions with no entry are passed over. Steps either
 * run SQL directly or call the two helpers at the bottom, which reset phase_id, null out stored
 * attach, nested and pinned-message data and drop attach rows; to263 also hands off to
 * DbMigrationTo263. Databases older than CURRENT_VERSION are refused before any step runs, and a
 * failure inside a step is rethrown naming the version being applied.
 */
package com.vk.im.engine.internal.storage.structure

import com.vk.core.sqlite.SqlUtils
import com.vk.libsqliteext.withTransaction

object DbMigrationImpl : DbMigration {

    // Oldest database version that can still be migrated
    private val CURRENT_VERSION = 257

    // A migration returns true to stop applying the following ones
    private val MIGRATION = linkedMapOf<Int, (DbMigration.Args) -> Boolean>(
        258 to DbMigrationImpl::to258,
        259 to DbMigrationImpl::to259,
        260 to DbMigrationImpl::to260,
        261 to DbMigrationImpl::to261,
        262 to DbMigrationImpl::to262,
        263 to DbMigrationImpl::to263,
        264 to DbMigrationImpl::to264,
        265 to DbMigrationImpl::to265,
        266 to DbMigrationImpl::to266,
        267 to DbMigrationImpl::to267,
        268 to DbMigrationImpl::to268,
        269 to DbMigrationImpl::to269
    )

    @Throws(DbException::class)
    override fun migrate(args: DbMigration.Args) {
        // The age check and every step run inside one withTransaction call; return@withTransaction
        // ends the run early without an exception leaving migrate.
        args.db.withTransaction {
            // Checked before the try block, so TooOldDbException reaches the caller as itself
            // rather than wrapped in DbMigrationException; for example, oldVersion 250 is refused
            // while 257 goes on to the loop.
            if (args.oldVersion < CURRENT_VERSION) {
                val message = "Migration failed from version=${args.oldVersion}, actual version=${args.newVersion}"
                throw TooOldDbException(message, IllegalStateException())
            }

            // Used only for the error message; it starts with a value so the catch block can name
            // a version even if the failure comes before the loop's first assignment.
            var applyingVersion: Int = args.oldVersion + 1
            try {
                // Inclusive range; when oldVersion equals newVersion it is empty and nothing runs.
                // Example: 262 to 269 applies to263 through to269 in order, unless one of them
                // returns true.
                for (v in (args.oldVersion + 1)..args.newVersion) {
                    applyingVersion = v
                    // Versions with no entry in MIGRATION, such as anything above 269, are skipped
                    // without error.
                    val migration = MIGRATION[v] ?: continue
                    if (migration(args)) {
                        return@withTransaction
                    }
                }
            } catch (t: Throwable) {
                // Any Throwable from a step, including an SQL error, is wrapped with the version
                // it failed at; for example, a failure in to265 reports version=265.
                throw DbMigrationException("Migration failed to version=$applyingVersion, actual version=${args.newVersion}", t)
            }
        }
    }

    // 258
    // ====================================================================================================================================

    private fun to258(args: DbMigration.Args): Boolean {
        // Plain CREATE TABLE without IF NOT EXISTS, so execSQL fails if the table is already
        // present, and migrate then reports version 258.
        args.db.execSQL("CREATE TABLE bot_btn_in_loading (\n" +
                "                        event_id TEXT,\n" +
                "                        position_in_keyboard INT NOT NULL,\n" +
                "                        msg_local_id INT, \n" +
                "                        dialog_id INT,\n" +
                "                        carousel_item_position INT, \n" +
                "                        type_id INT NOT NULL)\n" +
                "                  ")
        // Returning false lets the loop in migrate go on to the next version; each step here does
        // so except where to263 passes on another result.
        return false
    }

    // 259
    // ====================================================================================================================================

    private fun to259(args: DbMigration.Args): Boolean {
        args.deleteAttachesByContentType(18)
        return false
    }

    // 260
    // ====================================================================================================================================

    private fun to260(args: DbMigration.Args): Boolean {
        args.db.execSQL("\n" +
                "            CREATE TABLE upload_cache (\n" +
                "            file_hash TEXT NOT NULL,\n" +
                "            type TEXT NOT NULL,\n" +
                "            media_id INT NOT NULL,\n" +
                "            owner_id INT NOT NULL,\n" +
                "            access_key TEXT);\n" +
                "        ")
        return false
    }

    // 261
    // ====================================================================================================================================

    private fun to261(args: DbMigration.Args): Boolean {
        // Selects rows by their own non-null nested columns, whatever the attach type.
        args.clearNestedAttaches()
        return false
    }

    // 262
    // ====================================================================================================================================

    private fun to262(args: DbMigration.Args): Boolean {
        args.deleteAttachesByContentType(2)
        args.deleteAttachesByContentType(15)
        return false
    }

    // 263
    // ====================================================================================================================================

    private fun to263(args: DbMigration.Args): Boolean {
        // Runs the shared cleanup first, then returns DbMigrationTo263's result unchanged, so true
        // there stops versions 264 onward from being applied.
        args.deleteAttachesByContentType(18)
        return DbMigrationTo263.instance.migrate(args)
    }

    // 264
    // ====================================================================================================================================

    private fun to264(args: DbMigration.Args): Boolean {
        args.deleteAttachesByContentType(28)
        return false
    }

    // 265
    // ====================================================================================================================================

    private fun to265(args: DbMigration.Args): Boolean {
        // ALTER TABLE fails if the column already exists; rows already in dialogs get the column's
        // default.
        args.db.execSQL("ALTER TABLE dialogs ADD COLUMN chat_settings_casper_chat_link TEXT DEFAULT \"\" ")
        // Only dialogs whose id is at least 2000000000 have phase_id reset; rows below that keep
        // their value.
        args.db.execSQL("UPDATE dialogs SET phase_id = 0 WHERE id >= 2000000000")
        return false
    }

    // 266
    // ====================================================================================================================================

    private fun to266(args: DbMigration.Args): Boolean {
        args.deleteAttachesByContentType(25)
        return false
    }

    // 267
    // ====================================================================================================================================

    private fun to267(args: DbMigration.Args): Boolean {
        // Deleting a key that is absent matches no rows and does not fail.
        args.db.execSQL("DELETE FROM key_value WHERE key = 'users_expire_by_overall_threshold'")
        args.db.execSQL("DELETE FROM key_value WHERE key = 'users_expire_by_online_threshold'")
        return false
    }

    // 268
    // ====================================================================================================================================

    private fun to268(args: DbMigration.Args): Boolean {
        // Repeats to262's deletions for content types 2 and 15; attach rows that to262 already
        // removed are no longer matched.
        args.deleteAttachesByContentType(2)
        args.deleteAttachesByContentType(15)
        return false
    }

    // 269
    // ====================================================================================================================================

    private fun to269(args: DbMigration.Args): Boolean {
        args.deleteAttachesByContentType(18)
        return false
    }

    // ====================================================================================================================================

    private fun DbMigration.Args.deleteAttachesByContentType(type: Int) {
        // Order matters: both UPDATEs pick their targets through message_attaches and
        // dialog_pinned_msg_attaches, so they must run before the DELETEs that remove those rows,
        // or the subqueries would match nothing. A message or dialog is reset as a whole when any
        // one of its attaches has the given type, and type is an Int, so only a number is placed
        // into the SQL.
        SqlUtils.prepareScript(
            "\n" +
            "            UPDATE messages\n" +
            "            SET phase_id = 0, attach = NULL, nested = NULL\n" +
            "            WHERE local_id IN(\n" +
            "                SELECT msg_local_id\n" +
            "                FROM message_attaches\n" +
            "                WHERE content_type = $type);\n" +
            "\n" +
            "            UPDATE dialogs\n" +
            "            SET phase_id = 0,\n" +
            "                pinned_msg_visible = 0,\n" +
            "                pinned_msg_exists = 0,\n" +
            "                pinned_msg_vk_id = NULL,\n" +
            "                pinned_msg_cnv_msg_id = NULL,\n" +
            "                pinned_msg_from_type = NULL,\n" +
            "                pinned_msg_from_id = NULL,\n" +
            "                pinned_msg_time = NULL,\n" +
            "                pinned_msg_title = NULL,\n" +
            "                pinned_msg_body = NULL,\n" +
            "                pinned_msg_attaches = NULL,\n" +
            "                pinned_msg_nested = NULL\n" +
            "            WHERE id IN(\n" +
            "                SELECT dialog_id\n" +
            "                FROM dialog_pinned_msg_attaches\n" +
            "                WHERE content_type = $type);\n" +
            "\n" +
            "            DELETE FROM message_attaches WHERE content_type = $type;\n" +
            "            DELETE FROM dialog_pinned_msg_attaches WHERE content_type = $type")
            .split(';')
            .filter { it.isNotBlank() }
            .forEach {
                // The script is split on ';' and blank pieces are dropped so that execSQL gets one
                // statement per call; no statement in the script may therefore contain ';' inside
                // a literal.
                db.execSQL(it)
            }
    }

    /**
     * Same reset as deleteAttachesByContentType, but rows are chosen by a non-null nested or
     * pinned_msg_nested column instead of by attach type, and no attach rows are deleted.
     */
    private fun DbMigration.Args.clearNestedAttaches() {
        SqlUtils.prepareScript(
            "\n" +
            "            UPDATE messages\n" +
            "            SET phase_id = 0, attach = NULL, nested = NULL\n" +
            "            WHERE nested IS NOT NULL;\n" +
            "\n" +
            "            UPDATE dialogs\n" +
            "            SET phase_id = 0,\n" +
            "                pinned_msg_visible = 0,\n" +
            "                pinned_msg_exists = 0,\n" +
            "                pinned_msg_vk_id = NULL,\n" +
            "                pinned_msg_cnv_msg_id = NULL,\n" +
            "                pinned_msg_from_type = NULL,\n" +
            "                pinned_msg_from_id = NULL,\n" +
            "                pinned_msg_time = NULL,\n" +
            "                pinned_msg_title = NULL,\n" +
            "                pinned_msg_body = NULL,\n" +
            "                pinned_msg_attaches = NULL,\n" +
            "                pinned_msg_nested = NULL\n" +
            "            WHERE pinned_msg_nested IS NOT NULL;\n" +
            "            ")
            .split(';')
            .filter { it.isNotBlank() }
            .forEach {
                // The script ends with ';' plus whitespace, so the split leaves a blank last
                // piece, which the filter removes before this call.
                db.execSQL(it)
            }
    }
}
