/*
 * Writes messages and their related rows into SQLite through precompiled statements. Each compile
 * function builds a statement against a database, and the matching bind function fills its
 * parameters for one row; execution is left to the caller, so the order is compile, bind, then
 * execute. bindMsg writes the columns every message shares and then only the columns that belong
 * to its concrete subclass. Attach rows and full-text search rows go to their own tables and are
 * keyed by the message's local id.
 */
package com.vk.im.engine.internal.storage.delegates.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.internal.storage.f.writeList
import com.vk.im.engine.internal.storage.f.writeNestedLists
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatAvatarUpdate
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberInviteByMr
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.libsqliteext.bindBoolean
import com.vk.libsqliteext.bindInt
import com.vk.libsqliteext.bindNullableBlob
import com.vk.libsqliteext.bindNullableInt
import com.vk.libsqliteext.bindNullableLong
import com.vk.libsqliteext.bindNullableString
import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteStatement

object MsgDbWriter {

    /**
     * The statement has 41 placeholders in column order, and bindMsg's 1-based indexes must keep
     * that order. REPLACE deletes any row that conflicts on a unique key and then inserts the new
     * one, so writing an existing message overwrites the whole row.
     */
    fun compileMsgReplaceStatement(database: SQLiteDatabase): SQLiteStatement {
        return database.compileStatement("""
            REPLACE INTO messages(
                local_id, vk_id, dialog_id, cnv_msg_id, random_id,
                time, weight, from_member_type, from_member_id,
                is_incoming, is_important, is_hidden, is_edited,
                sync_state, has_space_before, has_space_after, expire_ttl, delete_ttl, is_expired, is_silent, phase_id, 
                type,
                title, avatar, member_type, member_id, body, payload,
                attach, nested, is_listened_server, is_listened_local, ref, ref_source,
                keyboard_exists, keyboard_author_type, keyboard_author_id, keyboard_one_time,
                keyboard_column_count, keyboard_buttons, 
                carousel
                )
            VALUES(
                ?,?,?,?,?,
                ?,?,?,?,
                ?,?,?,?,
                ?,?,?,?,?,?,?,?,
                ?,
                ?,?,?,?,?,?,
                ?,?,?,?,?,?,
                ?,?,?,?,
                ?,?,
                ?
                )
            """)
    }

    fun bindMsg(statement: SQLiteStatement, msg: Msg) {
        // The statement is reused across messages, so earlier values are cleared first. Any
        // parameter left unbound then stays NULL in SQLite, which is how the columns of other
        // message types stay empty.
        statement.clearBindings()

        // fill common
        statement.bindInt(1, msg.localId)
        statement.bindInt(2, msg.vkId)
        statement.bindInt(3, msg.dialogId)
        statement.bindInt(4, msg.cnvMsgId)
        statement.bindInt(5, msg.randomId)
        statement.bindLong(6, msg.time)
        statement.bindLong(7, msg.weight.value)
        statement.bindInt(8, msg.from.type.typeAsInt)
        statement.bindInt(9, msg.from.id)
        statement.bindBoolean(10, msg.isIncoming)
        statement.bindBoolean(11, msg.isImportant)
        statement.bindBoolean(12, msg.isHidden)
        statement.bindBoolean(13, msg.isEdited)
        statement.bindInt(14, msg.syncState.state)
        statement.bindBoolean(15, msg.hasSpaceBefore)
        statement.bindBoolean(16, msg.hasSpaceAfter)
        statement.bindInt(17, msg.expireTtl)
        statement.bindInt(18, msg.deleteTtl)
        statement.bindBoolean(19, msg.isExpired)
        statement.bindBoolean(20, msg.isSilent)
        statement.bindInt(21, msg.phaseId)
        // Index 22 stores a numeric type id, which a reader can use to tell which of the specific
        // columns below are filled.
        statement.bindInt(22, MsgDbType.typeOf(msg).id)
        // keyboard_exists stays false unless a keyboard is bound below
        statement.bindBoolean(35, false)

        // fill specific
        if (msg is MsgFromUser) {
            statement.bindString(23, msg.title)
            statement.bindString(27, msg.body)
            statement.bindString(28, msg.payload)

            // A message without attaches stores NULL rather than a serialized empty list.
            val attachBlob = if (msg.hasAttaches()) {
                Serializer.marshallList(msg.attachList)
            } else null
            statement.bindNullableBlob(29, attachBlob)

            val nestedBlob = if (msg.hasNestedMsgs()) {
                Serializer.marshallList(msg.nestedList)
            } else null
            statement.bindNullableBlob(30, nestedBlob)

            statement.bindBoolean(31, msg.isListenedServer)
            statement.bindBoolean(32, msg.isListenedLocal)
            statement.bindString(33, msg.ref)
            statement.bindString(34, msg.refSource)

            // Keyboard columns 36 to 40 are bound only when a keyboard exists and otherwise stay
            // NULL. The author's type and id are NULL when the keyboard has no author.
            val keyboard = msg.keyboard
            if (keyboard != null) {
                statement.bindBoolean(35, true)
                statement.bindNullableInt(36, keyboard.author?.type?.typeAsInt)
                statement.bindNullableInt(37, keyboard.author?.id)
                statement.bindBoolean(38, keyboard.oneTime)
                statement.bindInt(39, keyboard.columnCount)
                statement.bindBlob(40, writeNestedLists(keyboard.buttons))
            }
            // The carousel is written on every user message, with or without a keyboard.
            // bindNullableBlob lets the column hold NULL.
            statement.bindNullableBlob(41, writeList(msg.carouselItems))
        } else if (msg is MsgChatCreate) {
            statement.bindString(23, msg.chatTitle)
        } else if (msg is MsgChatTitleUpdate) {
            statement.bindString(23, msg.title)
        } else if (msg is MsgChatAvatarUpdate) {
            // Only the avatar blob is written; title and member columns stay NULL for this type.
            statement.bindBlob(24, Serializer.marshall(msg.avatar))
        } else if (msg is MsgChatMemberInvite) {
            // All three member event types fill the same two columns, 25 and 26, with the member's
            // type and id.
            statement.bindInt(25, msg.member.type.typeAsInt)
            statement.bindInt(26, msg.member.id)
        } else if (msg is MsgChatMemberInviteByMr) {
            statement.bindInt(25, msg.member.type.typeAsInt)
            statement.bindInt(26, msg.member.id)
        } else if (msg is MsgChatMemberKick) {
            statement.bindInt(25, msg.member.type.typeAsInt)
            statement.bindInt(26, msg.member.id)
        }
    }

    /**
     * docid is given the message's local id in bindMsgFromUserKeys, so replacing keeps a single
     * search entry for each message.
     */
    fun compileSearchReplaceStatement(database: SQLiteDatabase): SQLiteStatement {
        return database.compileStatement("""
            REPLACE INTO messages_search(docid, body)
            VALUES(?,?)
            """)
    }

    /**
     * Plain INSERT, unlike the REPLACE statements above, so a conflicting row makes the insert
     * fail instead of overwriting it.
     */
    fun compileAttachInsertStatement(database: SQLiteDatabase): SQLiteStatement {
        return database.compileStatement("""
            INSERT INTO message_attaches(msg_local_id,attach_local_id,content_type,content_id,content_owner_id) VALUES (?,?,?,?,?)
            """)
    }

    /**
     * All five parameters are rebound on every call, so reusing this statement for the next attach
     * needs no clearBindings.
     */
    fun bindAttach(statement: SQLiteStatement, msgLocalId: Int, attach: Attach) {
        statement.bindInt(1, msgLocalId)
        statement.bindInt(2, attach.localId)
        // The content type and content id come from AttachDbUtils rather than from the attach
        // itself; the owner id is read straight from the attach.
        statement.bindInt(3, AttachDbUtils.instance.getTypeId(attach))
        statement.bindInt(4, AttachDbUtils.instance.getAttachId(attach))
        statement.bindInt(5, attach.ownerId)
    }

    // binds docid and body of the messages_search statement
    fun bindMsgFromUserKeys(statement: SQLiteStatement, msg: MsgFromUser) {
        statement.bindInt(1, msg.localId)
        statement.bindString(2, msg.searchBody)
    }
}
