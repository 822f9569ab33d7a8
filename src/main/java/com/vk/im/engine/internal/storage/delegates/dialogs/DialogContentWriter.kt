/*
 * Turns a dialog storage model and its pinned message attachments into bindings for two compiled
 * REPLACE statements, one for the dialogs table and one for dialog_pinned_msg_attaches. Callers
 * compile a statement once with compileUpdate or compileInsert, then fill it per row with
 * bindModel or bindAttach; the object itself holds no state. Each bind method writes parameters
 * strictly by position, so the binding order must follow the column list of the matching SQL text.
 * Nested objects that may be absent are stored as an exists flag followed by their columns, which
 * get NULL when the object is missing.
 */
package com.vk.im.engine.internal.storage.delegates.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.internal.storage.delegates.messages.AttachDbUtils
import com.vk.im.engine.internal.storage.f.writeNestedLists
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.conversations.PushSettings
import com.vk.im.engine.models.dialogs.DialogThemeName
import com.vk.im.engine.models.attaches.Attach
import com.vk.libsqliteext.bindBoolean
import com.vk.libsqliteext.bindInt
import com.vk.libsqliteext.bindNullableBlob
import com.vk.libsqliteext.bindNullableBoolean
import com.vk.libsqliteext.bindNullableInt
import com.vk.libsqliteext.bindNullableLong
import com.vk.libsqliteext.bindNullableString

import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteStatement

object DialogContentWriter : DialogStatementWriter {
    /**
     * REPLACE deletes any existing row that conflicts on a unique constraint before inserting, so
     * saving an attachment again does not fail with a constraint error.
     */
    override fun compileInsert(db: SQLiteDatabase) =
        db.compileStatement(
            """
            REPLACE INTO dialog_pinned_msg_attaches(dialog_id,attach_local_id,content_type,content_id,content_owner_id)
            VALUES (?,?,?,?,?)
            """
        )

    /**
     * Fills all five placeholders of the compileInsert statement in column order; the content type
     * and content id are not read off the attach directly but computed from it by
     * AttachDbUtils.instance.
     */
    override fun bindAttach(
        stmt: SQLiteStatement,
        dialogId: Int,
        attach: Attach
    ) {
        stmt.bindInt(1, dialogId)
        stmt.bindInt(2, attach.localId)
        stmt.bindInt(3, AttachDbUtils.instance.getTypeId(attach))
        stmt.bindInt(4, AttachDbUtils.instance.getAttachId(attach))
        stmt.bindInt(5, attach.ownerId)
    }

    /**
     * Lists 74 columns; bindModel binds them by running position, so adding, removing or moving a
     * column here needs the same change there, including the NULL-fill counts of the optional
     * groups.
     */
    override fun compileUpdate(db: SQLiteDatabase) =
        db.compileStatement(
            """
            REPLACE INTO dialogs (
                id, type, read_till_in_msg_vk_id, read_till_out_msg_vk_id, last_msg_vk_id, count_unread,
                push_server_is_use_sound, push_server_disabled_until,
                push_local_is_use_sound, push_local_disabled_until,
                write_permission, can_send_money, can_receive_money,
                pinned_msg_visible, pinned_msg_exists, pinned_msg_vk_id, pinned_msg_cnv_msg_id,
                pinned_msg_from_type, pinned_msg_from_id, pinned_msg_time,
                pinned_msg_title, pinned_msg_body, pinned_msg_attaches, pinned_msg_nested, pinned_carousel,
                bar_exists, bar_name, bar_text, bar_icon, bar_buttons,
                chat_settings_exists,
                chat_settings_title, chat_settings_avatar, chat_settings_owner_type, chat_settings_owner_id,
                chat_settings_admins, chat_settings_members_count, chat_settings_members_active,
                chat_settings_is_casper, chat_settings_is_channel, chat_settings_is_kicked, chat_settings_is_left,
                chat_settings_can_invite, chat_settings_can_change_info,
                chat_settings_can_change_pinned_msg, chat_settings_can_promote_users, chat_settings_can_moderate,
                chat_settings_can_copy, chat_settings_casper_chat_link,
                theme_id,
                keyboard_exists, keyboard_author_type, keyboard_author_id, keyboard_one_time,
                keyboard_column_count, keyboard_buttons, keyboard_visible,
                read_till_in_msg_vk_id_local, count_unread_local,
                draft_msg,
                msg_request_status, msg_request_status_pending, msg_request_status_desired,
                msg_request_date, msg_request_inviter_type, msg_request_inviter_id,
                unread_mention_msg_vk_ids, expire_msg_vk_ids,
                business_notify_info_dialog_id, business_notify_info_last_msg_vk_id,
                business_notify_info_service_url, business_notify_info_count_unread, business_notify_info_visible,
                phase_id)
            VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)
            """
        )

    override fun bindModel(
        stmt: SQLiteStatement,
        model: DialogStorageModel
    ) {
        val pinnedMsg = model.pinnedMsg
        val draftMsgBlob = Serializer.marshall(model.draftMsg)
        val bar = model.bar
        val chatSettings = model.chatSettings
        val keyboard = model.keyboard

        // Starts at 0 and is pre-incremented on every bind, so the first parameter gets index 1 as
        // SQLite expects and each group lands at a fixed index, e.g. pinned_msg_exists at 15 and
        // phase_id at 74.
        var pos = 0
        stmt.bindInt(++pos, model.id)
        stmt.bindInt(++pos, model.type)
        stmt.bindInt(++pos, model.readTillInMsgVkId)
        stmt.bindInt(++pos, model.readTillOutMsgVkId)
        stmt.bindInt(++pos, model.lastMsgVkId)
        stmt.bindInt(++pos, model.countUnread)
        // A missing server setting falls back to a default PushSettings, so both server columns
        // always get non-null values, while the local pair below becomes NULL when
        // pushSettingsLocal is null.
        val pushSettingsServer = model.pushSettingsServer ?: PushSettings()
        stmt.bindBoolean(++pos, pushSettingsServer.useSound)
        stmt.bindLong(++pos, pushSettingsServer.disabledUntil)
        stmt.bindNullableBoolean(++pos, model.pushSettingsLocal?.useSound)
        stmt.bindNullableLong(++pos, model.pushSettingsLocal?.disabledUntil)
        stmt.bindInt(++pos, model.writePermission.id)
        stmt.bindBoolean(++pos, model.canSendMoney)
        stmt.bindBoolean(++pos, model.canReceiveMoney)
        stmt.bindBoolean(++pos, model.isPinnedMsgVisible)

        // Both branches advance pos by exactly 11 (the flag plus positions 16 to 25), so
        // bar_exists always lands at 26 whatever the pinned message state.
        if (pinnedMsg == null) {
            stmt.bindBoolean(++pos, false)
            // 16 - 24
            for (i in 1..9) stmt.bindNull(++pos)
            // pinned_carousel (25) is left unbound
            ++pos
        } else {
            stmt.bindBoolean(++pos, true)
            stmt.bindInt(++pos, pinnedMsg.vkId)
            stmt.bindInt(++pos, pinnedMsg.cnvMsgId)
            stmt.bindInt(++pos, pinnedMsg.from.type.typeAsInt)
            stmt.bindInt(++pos, pinnedMsg.from.id)
            stmt.bindLong(++pos, pinnedMsg.time)
            stmt.bindString(++pos, pinnedMsg.title)
            stmt.bindString(++pos, pinnedMsg.body)
            stmt.bindBlob(++pos, Serializer.marshallList(pinnedMsg.attachList))
            stmt.bindBlob(++pos, Serializer.marshallList(pinnedMsg.nestedList))

            // A null carousel list is stored as NULL rather than as a serialized empty list.
            val carouselBlob = if (pinnedMsg.carouselItems == null) {
                null
            } else {
                Serializer.marshallList(pinnedMsg.carouselItems)
            }
            stmt.bindNullableBlob(++pos, carouselBlob)
        }

        // An absent bar writes false and four NULLs, which keeps chat_settings_exists at 31.
        if (bar == null) {
            stmt.bindBoolean(++pos, false)
            // 27 - 30
            for (i in 1..4) stmt.bindNull(++pos)
        } else {
            stmt.bindBoolean(++pos, true)
            stmt.bindString(++pos, bar.name)
            stmt.bindString(++pos, bar.text)
            stmt.bindString(++pos, bar.icon)
            stmt.bindBlob(++pos, Serializer.marshallList(bar.buttons))
        }

        // The null branch writes 18 NULLs to match the 18 settings columns bound in the else
        // branch, so theme_id stays at 50.
        if (chatSettings == null) {
            stmt.bindBoolean(++pos, false)
            // 32 - 49
            for (i in 1..18) stmt.bindNull(++pos)
        } else {
            stmt.bindBoolean(++pos, true)
            stmt.bindString(++pos, chatSettings.title)
            stmt.bindBlob(++pos, Serializer.marshall(chatSettings.avatar))
            stmt.bindInt(++pos, chatSettings.owner.type.typeAsInt) // chat settings owner type
            stmt.bindInt(++pos, chatSettings.owner.id) // chat settings owner id
            // admins is converted with toList() before being handed to marshallList.
            stmt.bindBlob(++pos, Serializer.marshallList(chatSettings.admins.toList()))
            stmt.bindInt(++pos, chatSettings.membersCount)
            stmt.bindBlob(++pos, Serializer.marshallList(chatSettings.membersActive))
            stmt.bindBoolean(++pos, chatSettings.isCasper)
            stmt.bindBoolean(++pos, chatSettings.isChannel)
            stmt.bindBoolean(++pos, chatSettings.isKicked)
            stmt.bindBoolean(++pos, chatSettings.isLeft)
            stmt.bindBoolean(++pos, chatSettings.canInvite)
            stmt.bindBoolean(++pos, chatSettings.canChangeInfo)
            stmt.bindBoolean(++pos, chatSettings.canChangePinnedMsg)
            stmt.bindBoolean(++pos, chatSettings.canPromoteUsers)
            stmt.bindBoolean(++pos, chatSettings.canModerate)
            stmt.bindBoolean(++pos, chatSettings.canCopy)
            stmt.bindString(++pos, chatSettings.casperChatLink)
        }

        // A missing theme is stored as the key of DialogThemeName.Default, so theme_id is never
        // NULL.
        stmt.bindString(++pos, (model.dialogThemeId ?: DialogThemeName.Default).key)

        // The five NULLs cover author type, author id, one-time flag, column count and buttons;
        // keyboard_visible at 57 is bound after the branch from the model, so it is written even
        // when there is no keyboard.
        if (keyboard == null) {
            stmt.bindBoolean(++pos, false)
            // 52 - 56
            for (i in 1..5) stmt.bindNull(++pos)
        } else {
            stmt.bindBoolean(++pos, true)
            // A keyboard without an author stores NULL in both author columns.
            stmt.bindNullableInt(++pos, keyboard.author?.type?.typeAsInt)
            stmt.bindNullableInt(++pos, keyboard.author?.id)
            stmt.bindBoolean(++pos, keyboard.oneTime)
            stmt.bindInt(++pos, keyboard.columnCount)
            stmt.bindBlob(++pos, writeNestedLists(keyboard.buttons))
        }
        stmt.bindBoolean(++pos, model.isKeyboardVisible)

        stmt.bindInt(++pos, model.readTillInMsgVkIdLocal)
        stmt.bindInt(++pos, model.countUnreadLocal)

        stmt.bindNullableBlob(++pos, draftMsgBlob)

        // Status defaults to ACCEPTED, and desired is the pending status when one exists, else the
        // current one. Example: status null and pending null gives ACCEPTED's id in both status
        // and desired and NULL in pending.
        val msgRequestStatus = model.msgRequestStatus ?: MsgRequestStatus.ACCEPTED
        stmt.bindInt(++pos, msgRequestStatus.id)
        stmt.bindNullableInt(++pos, model.msgRequestStatusPending?.id)
        val reqStatusDesired = model.msgRequestStatusPending ?: msgRequestStatus
        stmt.bindInt(++pos, reqStatusDesired.id)
        stmt.bindLong(++pos, model.msgRequestDate)
        stmt.bindInt(++pos, model.msgRequestInviter.type.typeAsInt)
        stmt.bindInt(++pos, model.msgRequestInviter.id)

        // Empty id collections are stored as NULL rather than as a serialized empty value.
        stmt.bindNullableBlob(++pos, if (model.unreadMentionMsgVkIds.isEmpty()) null else Serializer.marshall(model.unreadMentionMsgVkIds))
        stmt.bindNullableBlob(++pos, if (model.expireMsgVkIds.isEmpty()) null else Serializer.marshall(model.expireMsgVkIds))

        // Without business notify info the four detail columns become NULL, but the visibility
        // flag is still bound from the model.
        stmt.bindNullableInt(++pos, model.businessNotifyInfo?.dialogId)
        stmt.bindNullableInt(++pos, model.businessNotifyInfo?.lastMsgVkId)
        stmt.bindNullableString(++pos, model.businessNotifyInfo?.serviceUrl)
        stmt.bindNullableInt(++pos, model.businessNotifyInfo?.countUnread)
        stmt.bindBoolean(++pos, model.isBusinessNotifyInfoVisible)

        // This is parameter 74, the last column; if pos ends anywhere else, the binding order has
        // drifted from the column list.
        stmt.bindInt(++pos, model.phaseId)
    }
}
