/*
 * Upgrades the users table by rebuilding it. The old table is renamed aside and a new one is
 * created with the single sync_time column split into sync_time_overall and sync_time_online.
 * Every row is copied with both new columns seeded from the old sync_time, then the old table is
 * dropped and four lookup indexes are created. The work is one SQL script that migrate cuts into
 * statements and runs in script order on the database from its arguments.
 */
package com.vk.im.engine.internal.storage.structure;

import com.vk.core.sqlite.SqlUtils;

import java.util.ArrayList;



public final class DbMigrationTo263 {

    /**
     * Shared stateless instance; the private constructor keeps it the only one.
     */
    public static final DbMigrationTo263 instance = new DbMigrationTo263();

    private DbMigrationTo263() {

    }

    /**
     * Runs the rebuild script on args.getDb() and returns false once every statement has executed;
     * a failing statement ends the loop with its exception, so later statements do not run.
     */
    public final boolean migrate(DbMigration.Args args) {
        boolean incomplete = false;

        // Order matters: the rename frees the name users for the new table, the copy must come
        // before the drop, and the indexes come last because SQLite moves indexes with a renamed
        // table and drops them with it. Copying sync_time twice turns a row with sync_time 500
        // into sync_time_overall 500 and sync_time_online 500.
        String sql =
                "\n" +
                "            ALTER TABLE users RENAME TO users_old;\n" +
                "            \n" +
                "            CREATE TABLE users (\n" +
                "                id INTEGER NOT NULL PRIMARY KEY,\n" +
                "                contact_id INT,\n" +
                "                contact_name TEXT,\n" +
                "                domain TEXT NOT NULL,\n" +
                "                sex INT NOT NULL,\n" +
                "                avatar BLOB,\n" +
                "                blocked INT NOT NULL,\n" +
                "                blocked_by_me INT NOT NULL,\n" +
                "                deactivated INT NOT NULL,\n" +
                "                verified INT NOT NULL,\n" +
                "                online_type INT NOT NULL,\n" +
                "                online_last_seen INT NOT NULL,\n" +
                "                online_app_id INT NOT NULL,\n" +
                "                first_name_nom TEXT NOT NULL,\n" +
                "                last_name_nom TEXT NOT NULL,\n" +
                "                first_name_acc TEXT NOT NULL,\n" +
                "                last_name_acc TEXT NOT NULL,\n" +
                "                first_name_gen TEXT NOT NULL,\n" +
                "                last_name_gen TEXT NOT NULL,\n" +
                "                can_call INT NOT NULL,\n" +
                "                is_service INT NOT NULL,\n" +
                "                friend_status INT NOT NULL,\n" +
                "                mobile_phone TEXT NOT NULL,\n" +
                "                is_closed INT NOT NULL,\n" +
                "                can_access_closed INT NOT NULL,\n" +
                "                sync_time_overall INT NOT NULL,\n" +
                "                sync_time_online INT NOT NULL\n" +
                "            );\n" +
                "            \n" +
                "            INSERT INTO users (\n" +
                "                id, contact_id, contact_name, domain, sex, avatar, blocked, blocked_by_me, deactivated, verified,\n" +
                "                online_type, online_last_seen, online_app_id,\n" +
                "                first_name_nom, last_name_nom, first_name_acc, last_name_acc, first_name_gen, last_name_gen,\n" +
                "                can_call, is_service, friend_status, mobile_phone, is_closed, can_access_closed,\n" +
                "                sync_time_overall, sync_time_online)\n" +
                "            SELECT\n" +
                "                id, contact_id, contact_name, domain, sex, avatar, blocked, blocked_by_me, deactivated, verified,\n" +
                "                online_type, online_last_seen, online_app_id,\n" +
                "                first_name_nom, last_name_nom, first_name_acc, last_name_acc, first_name_gen, last_name_gen,\n" +
                "                can_call, is_service, friend_status, mobile_phone, is_closed, can_access_closed,\n" +
                "                sync_time, sync_time\n" +
                "            FROM users_old;\n" +
                "            \n" +
                "            DROP TABLE users_old;\n" +
                "            \n" +
                "            CREATE INDEX idx_users_friend_status ON users(friend_status);\n" +
                "            CREATE INDEX idx_users_contact_id ON users(contact_id);\n" +
                "            CREATE INDEX idx_users_mobile_phone ON users(mobile_phone);\n" +
                "            CREATE INDEX idx_users_deactivated ON users(deactivated);\n" +
                "        ";
        // Splitting on every semicolon means no statement in the script may hold a semicolon
        // inside a string literal or trigger body.
        for (String stmt : SqlUtils.INSTANCE.prepareScript(sql).split(";")) {
            // The text after the final semicolon is only whitespace, so this check skips that
            // empty piece instead of executing it.
            if (!stmt.trim().isEmpty()) {
                args.getDb().execSQL(stmt);
            }
        }

        return incomplete;
    }

}
