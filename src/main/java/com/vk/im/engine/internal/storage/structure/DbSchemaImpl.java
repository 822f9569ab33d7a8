/*
 * Defines the engine's whole SQLite schema as one script and builds it on a given database.
 * onCreate runs dropAll and then createTables, which cuts the prepared script at every semicolon,
 * drops the blank pieces and runs each remaining statement with execSQL in script order. The users
 * and upload_cache tables are the ones UsersStorageManager, FriendsStorageManager and
 * UploadStorageManager query, so their column names and keys must change in step with those
 * classes. The class holds no state; its single instance serves every caller, and getVersion
 * reports the fixed VERSION.
 */
package com.vk.im.engine.internal.storage.structure;

import com.vk.core.sqlite.SqlUtils;
import com.vk.libsqliteext.CustomSqliteExtensionsKt;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;


/**
 * Holds no fields besides its constants, so one shared instance is enough; each method acts only
 * on the database passed in.
 */
public final class DbSchemaImpl implements DbSchema {

    /**
     * Built once when the class loads; the private constructor leaves this as the only object.
     */
    public static final DbSchemaImpl instance = new DbSchemaImpl();
    /**
     * The schema version that getVersion reports; it changes only by editing this constant, never
     * at run time.
     */
    private static final int VERSION = 269;

    /**
     * Private, so no second instance can be made.
     */
    private DbSchemaImpl() {

    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    /**
     * dropAll runs first, then every table and index of the script is created, in that order.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Has to stay ahead of createTables, whose statements all expect their names to be free.
        CustomSqliteExtensionsKt.dropAll(db);
        // The CREATE statements carry no IF NOT EXISTS, so a table or index name that is already
        // taken makes execSQL throw there, and none of the later statements run.
        createTables(db);
    }

    /**
     * Each CREATE INDEX follows its table in the script, and since statements run in script order,
     * a new index must come after the table it names. Keys differ by table: dialog_members holds
     * one row per (dialog_id, member_type, member_id), key_value one per key, contacts one per
     * phone text and upload_cache one per (file_hash, type), while message_attaches,
     * dialog_pinned_msg_attaches, resumable_upload and bot_btn_in_loading declare no key, so the
     * schema itself accepts duplicate rows there. In messages only local_id is a key; vk_id,
     * cnv_msg_id and random_id are indexed but not unique.
     */
    @Override
    public void createTables(SQLiteDatabase db) {
        // The users columns are, name for name, the 27 that UsersStorageManager.write binds, and
        // their NOT NULL flags match its non-null binds. In dialogs each optional block (the
        // pinned message, the bar, chat settings, the keyboard and the business notify info) pairs
        // a NOT NULL flag with nullable detail columns. Partial indexes such as
        // idx_dialogs_has_unread (count_unread > 0), idx_messages_sync_state (sync_state > 0) and
        // idx_messages_dialog_latest (is_hidden = 0) hold only matching rows and serve only
        // queries whose WHERE implies that condition. integer_generator uses AUTOINCREMENT, so
        // SQLite never hands out the same id twice, even after deletes.
        String sql = "\n" +
                "        -- Во всех таблица PRIMARY KEY должен быть не как INT, а как INTEGER\n" +
                "        -- В таком случае они выступают как rowid: https://www.sqlite.org/rowidtable.html\n" +
                "        -- Если оно будет как INT, то в таблице, на самом деле, неявно будет создано rowid.\n" +
                "        -- И по сути, если мы сделаем запрос по id, то под капотом в базе будет 2 запроса:\n" +
                "        -- 1) Поиск по индексу по полю id, в результате получится rowid\n" +
                "        -- 2) Поиск по таблице по rowid\n" +
                "        -- Значит, если мы сделаем так, чтобы id играл роль rowid, то мы сможем немного ускорить запросы.\n" +
                "        -- Более того, это необходимо для работы observer-а базы данных, так как они работают только с rowid.\n" +
                "\n" +
                "        CREATE TABLE users (\n" +
                "            id INTEGER NOT NULL PRIMARY KEY,\n" +
                "            contact_id INT,\n" +
                "            contact_name TEXT,\n" +
                "            domain TEXT NOT NULL,\n" +
                "            sex INT NOT NULL,\n" +
                "            avatar BLOB,\n" +
                "            blocked INT NOT NULL,\n" +
                "            blocked_by_me INT NOT NULL,\n" +
                "            deactivated INT NOT NULL,\n" +
                "            verified INT NOT NULL,\n" +
                "            online_type INT NOT NULL,\n" +
                "            online_last_seen INT NOT NULL,\n" +
                "            online_app_id INT NOT NULL,\n" +
                "            first_name_nom TEXT NOT NULL,\n" +
                "            last_name_nom TEXT NOT NULL,\n" +
                "            first_name_acc TEXT NOT NULL,\n" +
                "            last_name_acc TEXT NOT NULL,\n" +
                "            first_name_gen TEXT NOT NULL,\n" +
                "            last_name_gen TEXT NOT NULL,\n" +
                "            can_call INT NOT NULL,\n" +
                "            is_service INT NOT NULL,\n" +
                "            friend_status INT NOT NULL,\n" +
                "            mobile_phone TEXT NOT NULL,\n" +
                "            is_closed INT NOT NULL,\n" +
                "            can_access_closed INT NOT NULL,\n" +
                "            sync_time_overall INT NOT NULL,\n" +
                "            sync_time_online INT NOT NULL\n" +
                "        );\n" +
                "        CREATE INDEX idx_users_friend_status ON users(friend_status);\n" +
                "        CREATE INDEX idx_users_contact_id ON users(contact_id);\n" +
                "        CREATE INDEX idx_users_mobile_phone ON users(mobile_phone);\n" +
                "        CREATE INDEX idx_users_deactivated ON users(deactivated);\n" +
                "\n" +
                "        CREATE TABLE contacts(\n" +
                "            phone TEXT NOT NULL PRIMARY KEY,\n" +
                "            id INT NOT NULL,\n" +
                "            local_phone TEXT NOT NULL,\n" +
                "            name TEXT NOT NULL,\n" +
                "            local_name TEXT NOT NULL,\n" +
                "            user_id INT,\n" +
                "            device_local_id TEXT,\n" +
                "            new_user INT NOT NULL,\n" +
                "            new_user_pending INT,\n" +
                "            sync_time INT NOT NULL\n" +
                "        );\n" +
                "        CREATE INDEX idx_contacts_id ON contacts(id);\n" +
                "        CREATE INDEX idx_contacts_device_local_id ON contacts(device_local_id);\n" +
                "        CREATE INDEX idx_contacts_name ON contacts(name);\n" +
                "        CREATE INDEX idx_contacts_user_id ON contacts(user_id);\n" +
                "\n" +
                "        CREATE TABLE android_contacts(\n" +
                "            id INTEGER NOT NULL PRIMARY KEY,\n" +
                "            name TEXT NOT NULL,\n" +
                "            phones TEXT\n" +
                "        );\n" +
                "\n" +
                "        CREATE TABLE emails(\n" +
                "            id INTEGER NOT NULL PRIMARY KEY,\n" +
                "            email TEXT NOT NULL\n" +
                "        );\n" +
                "\n" +
                "\n" +
                "        CREATE TABLE groups (\n" +
                "            id INTEGER NOT NULL PRIMARY KEY,\n" +
                "            title TEXT NOT NULL,\n" +
                "            domain TEXT NOT NULL,\n" +
                "            avatar BLOB,\n" +
                "            type INT NOT NULL,\n" +
                "            is_verified INT NOT NULL,\n" +
                "            can_send_msg_to_me INT NOT NULL,\n" +
                "            can_send_notify_to_me INT NOT NULL,\n" +
                "            sync_time INT NOT NULL,\n" +
                "            online_status INT NOT NULL,\n" +
                "            answer_minutes INT NOT NULL\n" +
                "        );\n" +
                "\n" +
                "        CREATE TABLE groups_can_send_pending (\n" +
                "            group_id INTEGER NOT NULL PRIMARY KEY,\n" +
                "            can_send_msg_to_me INT NOT NULL,\n" +
                "            can_send_notify_to_me INT NOT NULL\n" +
                "        );\n" +
                "\n" +
                "        CREATE TABLE dialogs (\n" +
                "            id INTEGER NOT NULL PRIMARY KEY,\n" +
                "            type INT NOT NULL,\n" +
                "            read_till_in_msg_vk_id INT NOT NULL,\n" +
                "            read_till_out_msg_vk_id INT NOT NULL,\n" +
                "            last_msg_vk_id INT NOT NULL,\n" +
                "            count_unread INT NOT NULL,\n" +
                "            read_till_in_msg_vk_id_local INT NOT NULL,\n" +
                "            count_unread_local INT NOT NULL,\n" +
                "            push_server_is_use_sound INT NOT NULL,\n" +
                "            push_server_disabled_until INT NOT NULL,\n" +
                "            push_local_is_use_sound INT,\n" +
                "            push_local_disabled_until INT,\n" +
                "            write_permission INT NULL,\n" +
                "            can_send_money INT NOT NULL,\n" +
                "            can_receive_money INT NOT NULL,\n" +
                "            pinned_msg_visible INT NOT NULL,\n" +
                "            pinned_msg_exists INT NOT NULL,\n" +
                "            pinned_msg_vk_id INT,\n" +
                "            pinned_msg_cnv_msg_id INT,\n" +
                "            pinned_msg_from_type INT,\n" +
                "            pinned_msg_from_id INT,\n" +
                "            pinned_msg_time INT,\n" +
                "            pinned_msg_title TEXT,\n" +
                "            pinned_msg_body TEXT,\n" +
                "            pinned_msg_attaches BLOB,\n" +
                "            pinned_msg_nested BLOB,\n" +
                "            pinned_carousel BLOB,\n" +
                "            bar_exists INT NOT NULL,\n" +
                "            bar_name TEXT,\n" +
                "            bar_text TEXT,\n" +
                "            bar_icon TEXT,\n" +
                "            bar_buttons BLOB,\n" +
                "            chat_settings_exists INT NOT NULL,\n" +
                "            chat_settings_title TEXT,\n" +
                "            chat_settings_avatar BLOB,\n" +
                "            chat_settings_owner_type INT,\n" +
                "            chat_settings_owner_id INT,\n" +
                "            chat_settings_admins BLOB,\n" +
                "            chat_settings_members_count INT,\n" +
                "            chat_settings_members_active BLOB,\n" +
                "            chat_settings_is_channel INT,\n" +
                "            chat_settings_is_casper INT,\n" +
                "            chat_settings_is_kicked INT,\n" +
                "            chat_settings_is_left INT,\n" +
                "            chat_settings_can_invite INT,\n" +
                "            chat_settings_can_change_info INT,\n" +
                "            chat_settings_can_change_pinned_msg INT,\n" +
                "            chat_settings_can_promote_users INT,\n" +
                "            chat_settings_can_moderate INT,\n" +
                "            chat_settings_can_copy INT,\n" +
                "            chat_settings_casper_chat_link TEXT,\n" +
                "            theme_id TEXT NOT NULL,\n" +
                "            keyboard_exists INT NOT NULL,\n" +
                "            keyboard_author_type INT,\n" +
                "            keyboard_author_id INT,\n" +
                "            keyboard_one_time INT,\n" +
                "            keyboard_column_count INT,\n" +
                "            keyboard_buttons BLOB,\n" +
                "            keyboard_visible INT,\n" +
                "            draft_msg BLOB,\n" +
                "            msg_request_status INT NOT NULL,\n" +
                "            msg_request_inviter_type INT NOT NULL,\n" +
                "            msg_request_inviter_id INT NOT NULL,\n" +
                "            msg_request_date INT NOT NULL,\n" +
                "            msg_request_status_pending INT,\n" +
                "            msg_request_status_desired INT NOT NULL,    -- used internally for performance in queries by index\n" +
                "            unread_mention_msg_vk_ids BLOB,\n" +
                "            expire_msg_vk_ids BLOB,\n" +
                "            business_notify_info_dialog_id INT,\n" +
                "            business_notify_info_last_msg_vk_id INT,\n" +
                "            business_notify_info_count_unread INT,\n" +
                "            business_notify_info_service_url TEXT,\n" +
                "            business_notify_info_visible INT NOT NULL,\n" +
                "            phase_id INT NOT NULL\n" +
                "        );\n" +
                "        CREATE INDEX idx_dialogs_has_unread ON dialogs(count_unread) WHERE count_unread > 0;\n" +
                "        CREATE INDEX idx_dialogs_msg_request_status_pending ON dialogs(msg_request_status_pending);\n" +
                "        CREATE INDEX idx_dialogs_filter_requests ON dialogs(msg_request_status_desired, type,id) WHERE msg_request_status_desired = 1 AND type = 0;\n" +
                "\n" +
                "        CREATE TABLE dialog_pinned_msg_attaches (\n" +
                "            dialog_id INT NOT NULL,\n" +
                "            attach_local_id INT NOT NULL,\n" +
                "            content_type INT NOT NULL,\n" +
                "            content_id INT NOT NULL,\n" +
                "            content_owner_id INT NOT NULL\n" +
                "        );\n" +
                "        CREATE INDEX idx_dialog_pinned_msg_attaches_dialog_id ON dialog_pinned_msg_attaches(dialog_id);\n" +
                "        CREATE INDEX idx_dialog_pinned_msg_attaches_find_by_content ON dialog_pinned_msg_attaches(content_type,content_id,content_owner_id);\n" +
                "\n" +
                "        CREATE TABLE dialogs_history_meta(\n" +
                "            filter_id INTEGER NOT NULL PRIMARY KEY,\n" +
                "            oldest_weight INT NOT NULL,\n" +
                "            fully_fetched INT NOT NULL,\n" +
                "            phase_id INT NOT NULL\n" +
                "        );\n" +
                "\n" +
                "        CREATE TABLE dialogs_history_count(\n" +
                "            filter_id INTEGER NOT NULL PRIMARY KEY,\n" +
                "            count INT NOT NULL,\n" +
                "            phase_id INT NOT NULL\n" +
                "        );\n" +
                "\n" +
                "        CREATE TABLE dialog_members(\n" +
                "            dialog_id INT NOT NULL,\n" +
                "            member_type INT NOT NULL,\n" +
                "            member_id INT NOT NULL,\n" +
                "            invited_by_type INT NOT NULL,\n" +
                "            invited_by_id INT NOT NULL,\n" +
                "            join_date INT NOT NULL,\n" +
                "            is_admin INT NOT NULL,\n" +
                "            is_request INT NOT NULL,\n" +
                "            can_kick INT NOT NULL,\n" +
                "            PRIMARY KEY (dialog_id, member_type, member_id)\n" +
                "        );\n" +
                "\n" +
                "        CREATE TABLE dialog_members_meta(\n" +
                "            dialog_id INTEGER NOT NULL PRIMARY KEY,\n" +
                "            phase_id INT NOT NULL\n" +
                "        );\n" +
                "\n" +
                "\n" +
                "        -- FTS4 Table, where docid is dialogId, and all other fields are text\n" +
                "        CREATE VIRTUAL TABLE peers_search USING fts4 (\n" +
                "            member_type,\n" +
                "            member_id,\n" +
                "            is_from_search,\n" +
                "            title,\n" +
                "            domain,\n" +
                "            hint_position\n" +
                "        );\n" +
                "\n" +
                "\n" +
                "        CREATE TABLE messages (\n" +
                "            local_id INTEGER NOT NULL PRIMARY KEY,\n" +
                "            vk_id INT NOT NULL,\n" +
                "            dialog_id INT NOT NULL,\n" +
                "            cnv_msg_id INT NOT NULL,\n" +
                "            random_id INT NOT NULL,\n" +
                "            time INT NOT NULL,\n" +
                "            weight INT NOT NULL,\n" +
                "            from_member_type INT NOT NULL,\n" +
                "            from_member_id INT NOT NULL,\n" +
                "            is_incoming INT NOT NULL,\n" +
                "            is_important INT,\n" +
                "            is_hidden INT,\n" +
                "            is_edited INT,\n" +
                "            sync_state INT NOT NULL,\n" +
                "            has_space_before INT NOT NULL,\n" +
                "            has_space_after INT NOT NULL,\n" +
                "            expire_ttl INT,\n" +
                "            delete_ttl INT,\n" +
                "            is_expired INT NOT NULL,\n" +
                "            is_silent INT NOT NULL,\n" +
                "            phase_id INT NOT NULL,\n" +
                "            type INT NOT NULL,\n" +
                "            title TEXT,\n" +
                "            avatar BLOB,\n" +
                "            member_type INT,\n" +
                "            member_id INT,\n" +
                "            body TEXT,\n" +
                "            payload TEXT,\n" +
                "            attach BLOB,\n" +
                "            nested BLOB,\n" +
                "            is_listened_server INT,\n" +
                "            is_listened_local INT,\n" +
                "            ref TEXT,\n" +
                "            ref_source TEXT,\n" +
                "            keyboard_exists INT NOT NULL,\n" +
                "            keyboard_author_type INT,\n" +
                "            keyboard_author_id INT,\n" +
                "            keyboard_one_time INT,\n" +
                "            keyboard_column_count INT,\n" +
                "            keyboard_buttons BLOB,\n" +
                "            carousel BLOB\n" +
                "        );\n" +
                "        CREATE INDEX idx_messages_vk_id ON messages(vk_id);\n" +
                "        CREATE INDEX idx_messages_cnv_msg_id ON messages(cnv_msg_id);\n" +
                "        CREATE INDEX idx_messages_random_id ON messages(random_id);\n" +
                "        CREATE INDEX idx_messages_weight ON messages(weight);\n" +
                "        CREATE INDEX idx_messages_sync_state ON messages(sync_state,dialog_id) WHERE sync_state > 0;\n" +
                "        CREATE INDEX idx_messages_from ON messages(from_member_type,from_member_id);\n" +
                "        CREATE INDEX idx_messages_dialog_weight ON messages(dialog_id,weight);\n" +
                "        CREATE INDEX idx_messages_dialog_vk_id ON messages(dialog_id, vk_id);\n" +
                "        CREATE INDEX idx_messages_dialog_incoming_count ON messages(dialog_id,is_incoming,vk_id);\n" +
                "        CREATE INDEX idx_messages_dialog_latest ON messages(dialog_id,is_hidden,weight) WHERE is_hidden = 0;\n" +
                "\n" +
                "        -- FTS4 Table, where docid is msgLocalId\n" +
                "        CREATE VIRTUAL TABLE messages_search USING fts4 (body);\n" +
                "\n" +
                "        CREATE TABLE message_attaches (\n" +
                "            msg_local_id INT NOT NULL,\n" +
                "            attach_local_id INT NOT NULL,\n" +
                "            content_type INT NOT NULL,\n" +
                "            content_id INT NOT NULL,\n" +
                "            content_owner_id INT NOT NULL\n" +
                "        );\n" +
                "        CREATE INDEX idx_message_attaches_msg_local_id ON message_attaches(msg_local_id);\n" +
                "        CREATE INDEX idx_message_attaches_attach_local_id ON message_attaches(attach_local_id);\n" +
                "        CREATE INDEX idx_message_attaches_find_by_content ON message_attaches(content_type,content_id,content_owner_id);\n" +
                "\n" +
                "        CREATE TABLE messages_history_meta (\n" +
                "            dialog_id INTEGER NOT NULL PRIMARY KEY,\n" +
                "            server_is_empty_value INT,\n" +
                "            server_is_empty_phase INT\n" +
                "        );\n" +
                "\n" +
                "\n" +
                "        CREATE TABLE key_value (\n" +
                "            key TEXT NOT NULL PRIMARY KEY,\n" +
                "            value_simple TEXT,\n" +
                "            value_blob BLOB\n" +
                "        );\n" +
                "\n" +
                "        CREATE TABLE integer_generator (\n" +
                "            id INTEGER PRIMARY KEY AUTOINCREMENT\n" +
                "        );\n" +
                "\n" +
                "        CREATE TABLE resumable_upload (\n" +
                "            attach_local_id INT NOT NULL,\n" +
                "            target_file TEXT NOT NULL,\n" +
                "            target_file_removable INT NOT NULL,\n" +
                "            is_prepared INT NOT NULL,\n" +
                "            content_filename TEXT NOT NULL,\n" +
                "            content_type TEXT NOT NULL,\n" +
                "            session_id TEXT NOT NULL,\n" +
                "            bytes_uploaded INT NOT NULL,\n" +
                "            bytes_total INT NOT NULL,\n" +
                "            direct_link TEXT,\n" +
                "            upload_url TEXT\n" +
                "        );\n" +
                "        \n" +
                "        CREATE TABLE bot_btn_in_loading (\n" +
                "            event_id TEXT,\n" +
                "            position_in_keyboard INT NOT NULL,\n" +
                "            msg_local_id INT, \n" +
                "            dialog_id INT,\n" +
                "            carousel_item_position INT,\n" +
                "            type_id INT NOT NULL\n" +
                "        );\n" +
                "        \n" +
                "         CREATE TABLE upload_cache (\n" +
                "            file_hash TEXT NOT NULL,\n" +
                "            type TEXT NOT NULL,\n" +
                "            media_id INT NOT NULL,\n" +
                "            owner_id INT NOT NULL,\n" +
                "            access_key TEXT NOT NULL,\n" +
                "            PRIMARY KEY (file_hash, type)\n" +
                "        );\n" +
                "\n" +
                "        ";

        // The prepared script is cut at every ';', so a semicolon inside a comment or string
        // literal in the script would split a statement in two; the text after the final ';'
        // becomes one more, whitespace-only piece. Arrays.asList gives a fixed-size list that is
        // only read here.
        List<String> sqlArr = Arrays.asList(SqlUtils.INSTANCE.prepareScript(sql).split(";"));

        // Raw-typed list, so items are cast back to String when read; it ends up with the
        // non-blank pieces in script order.
        ArrayList sqlArr_filtered = new ArrayList();
        for (Object item : sqlArr) {
            // Drops whitespace-only pieces, such as the tail after the last semicolon, so execSQL
            // is never handed an empty statement.
            if (!((String) item).trim().isEmpty()) {
                sqlArr_filtered.add(item);
            }
        }

        // Runs one statement per call in script order; an exception from execSQL ends the loop,
        // and the rest are not run.
        for (Iterator iterator = sqlArr_filtered.iterator(); iterator.hasNext(); ) {
            String seq = (String) iterator.next();
            // execSQL gets exactly one statement per call, which is what the splitting above
            // prepares.
            db.execSQL(seq);
        }
    }
}
