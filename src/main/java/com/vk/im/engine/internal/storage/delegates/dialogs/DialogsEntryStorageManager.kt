/*
 * Reads dialog rows whole into DialogStorageModel through read(), and writes them whole through
 * put(), which also stores the pinned message's attaches and hands the trigger each old and new
 * pair. Most setters go through update(): read the model, change a copy, put it back. Those
 * setters do nothing for a dialog that is not stored, and they reach the trigger. The read-mark,
 * counter and member setters write columns with plain SQL instead, so the trigger is not told of
 * those changes. Members live in dialog_members, and the phase of their load in
 * dialog_members_meta.
 */
package com.vk.im.engine.internal.storage.delegates.dialogs

import com.vk.im.engine.models.dialogs.DialogMembersList
import android.database.Cursor
import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.core.sqlite.getBlobValue
import com.vk.core.sqlite.getBooleanValue
import com.vk.core.sqlite.getIntOrNullValue
import com.vk.core.sqlite.getIntValue
import com.vk.core.sqlite.getLongOrNullValue
import com.vk.core.sqlite.getLongValue
import com.vk.core.sqlite.getStringValue
import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.internal.storage.f.readList
import com.vk.im.engine.internal.storage.f.readNestedLists
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.internal.storage.models.StorageModelReplacement
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.conversations.PushSettings
import com.vk.im.engine.models.dialogs.BusinessNotifyInfo
import com.vk.im.engine.models.dialogs.ChatSettings
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.engine.models.dialogs.DialogThemeName
import com.vk.im.engine.models.messages.DraftMsg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.libsqliteext.withTransaction

/**
 * The dialogs table (one row a dialog, written whole by [DialogContentWriter]) with the attaches
 * of their pinned messages, and the dialog_members table.
 */
class DialogsEntryStorageManager(private val env: StorageEnvironment) {

    /**
     * Read through env on each use, not kept.
     */
    private val db get() = env.database

    /** Told of each dialog written, with the one it replaced. */
    private val trigger by lazy { env.createTrigger(DialogStorageModel::class.java) }

    /**
     * Ids are de-duplicated and queried in chunks of 500; ids with no row are simply absent from
     * the result.
     */
    fun getByIds(ids: Iterable<Int>): SparseArray<DialogStorageModel> {
        val result = SparseArray<DialogStorageModel>()
        ids.distinct().chunked(500).forEach { chunk ->
            db.rawQuery("SELECT * FROM dialogs WHERE id IN (${chunk.joinToString(",") { "?" }})", chunk.map { it.toString() }.toTypedArray())
                .mapRows { read(it) }.forEach { result.put(it.id, it) }
        }
        return result
    }

    /**
     * Null when the dialog is not stored.
     */
    fun getById(id: Int): DialogStorageModel? = getByIds(listOf(id)).get(id)

    fun getCount(): Int = db.rawQuery("SELECT COUNT(*) FROM dialogs", null).mapRows { it.getInt(0) }.first()

    /** The dialogs that hold more than [threshold] messages. */
    fun getTrimCandidates(threshold: Int): List<Int> =
        db.rawQuery("SELECT dialog_id FROM messages GROUP BY dialog_id HAVING COUNT(*) > CAST(? AS INTEGER)", arrayOf(threshold.toString())).mapRows { it.getInt(0) }

    /**
     * Every stored dialog id, in no fixed order.
     */
    fun getAllIds(): List<Int> = db.rawQuery("SELECT id FROM dialogs", null).mapRows { it.getInt(0) }

    /** Writes the dialogs whole, with the attaches of their pinned messages. */
    fun put(dialogs: Collection<DialogStorageModel>) {
        // An empty batch writes nothing and tells the trigger nothing.
        if (dialogs.isEmpty()) return
        // The old rows are read before the transaction, and only when a trigger exists; a dialog
        // stored for the first time pairs with null.
        val old = if (trigger == null) SparseArray() else getByIds(dialogs.map { it.id })
        // Rows and attaches of the whole batch commit together.
        db.withTransaction { db ->
            val update = DialogContentWriter.compileUpdate(db)
            // Both statements are compiled once and reused for every dialog.
            val insertAttach = DialogContentWriter.compileInsert(db)
            for (dialog in dialogs) {
                // Clearing the bindings keeps values of the previous dialog out of this one.
                update.clearBindings()
                DialogContentWriter.bindModel(update, dialog)
                update.executeInsert()
                // The attach rows are dropped first, so they always match the pinned message just
                // written; a dialog without one keeps none.
                db.execSQL("DELETE FROM dialog_pinned_msg_attaches WHERE dialog_id = ?", arrayOf<Any>(dialog.id))
                // Each attach of the pinned message gets a row under the dialog's id.
                dialog.pinnedMsg?.forEachAttach(true) { attach ->
                    DialogContentWriter.bindAttach(insertAttach, dialog.id, attach)
                    insertAttach.executeInsert()
                }
            }
            // Both statements are closed inside the transaction, after the last dialog.
            update.close()
            insertAttach.close()
        }
        // The trigger runs after the commit, with the pairs in the order of the batch.
        trigger?.replace(dialogs.map { StorageModelReplacement(old.get(it.id), it) })
    }

    /**
     * A missing dialog is skipped silently. The change receives the stored model and returns the
     * copy that put() writes.
     */
    private fun update(id: Int, change: (DialogStorageModel) -> DialogStorageModel) {
        val dialog = getById(id) ?: return
        put(listOf(change(dialog)))
    }

    /** Sets the request status that the dialogs wait to have on the server. */
    fun updateRequestStatus(dialogIds: Iterable<Int>, status: MsgRequestStatus) {
        // All the updates share one transaction. Only the pending status changes; the current
        // status stays until setRequestStatus.
        db.withTransaction { dialogIds.forEach { id -> update(id) { it.copy(msgRequestStatusPending = status) } } }
    }

    /** The number of dialogs whose (desired) request status is [status]. */
    fun countByStatus(status: MsgRequestStatus): Int =
        db.rawQuery("SELECT COUNT(*) FROM dialogs WHERE msg_request_status_desired = ?", arrayOf(status.id.toString()))
            .mapRows { it.getInt(0) }.first()

    /** Whether a reject of a request still waits to reach the server. */
    fun hasPendingRejects(): Boolean =
        db.rawQuery("SELECT COUNT(*) FROM dialogs WHERE msg_request_status_pending = ?", arrayOf(MsgRequestStatus.REJECTED.id.toString()))
            .mapRows { it.getInt(0) }.first() > 0

    /** The storage phase the dialog was last written in; null when it is not stored. */
    fun getDialogPhase(dialogId: Int): Int? = getById(dialogId)?.phaseId

    /**
     * The keyboard and its visibility are set together.
     */
    fun setKeyboard(dialogId: Int, keyboard: BotKeyboard?, visible: Boolean) =
        update(dialogId) { it.copy(keyboard = keyboard, isKeyboardVisible = visible) }

    /** A message from [from] came without a keyboard: a one-time keyboard of his is gone. */
    fun updateKeyboardFrom(dialogId: Int, from: Member) = update(dialogId) {
        val keyboard = it.keyboard
        // Only a one-time keyboard by the same author is cleared. Any other keyboard is kept, but
        // the dialog is still written again.
        if (keyboard != null && keyboard.oneTime && keyboard.author == from) it.copy(keyboard = null, isKeyboardVisible = false) else it
    }

    /**
     * New messages came: the latest message id, and the unread count: with [lastFromId] (my latest
     * message among them) the incoming ones after it, read up to it; else the old count plus [unreadCount].
     */
    fun updateMsgCounters(dialogId: Int, lastFromId: Int?, unreadCount: Int, lastMsgId: Int) = update(dialogId) {
        // With my latest message at 50, unreadCount 2 and lastMsgId 52, the count becomes 2, the
        // read mark at least 50 and the last id at least 52.
        if (lastFromId != null) {
            it.copy(lastMsgVkId = maxOf(it.lastMsgVkId, lastMsgId), countUnread = unreadCount,
                readTillInMsgVkId = maxOf(it.readTillInMsgVkId, lastFromId))
        } else {
            // Without one of mine, the counts add up: an old count of 3 plus 2 gives 5.
            // lastMsgVkId never moves back.
            it.copy(lastMsgVkId = maxOf(it.lastMsgVkId, lastMsgId), countUnread = it.countUnread + unreadCount)
        }
    }

    /** Adds messages that mention me and are not read yet. */
    fun setImportantMsgIds(dialogId: Int, msgIds: List<Int>) =
        update(dialogId) { it.copy(unreadMentionMsgVkIds = (it.unreadMentionMsgVkIds + msgIds).distinct()) }

    /** Adds messages that expire once read. */
    fun setUnreadMsgIds(dialogId: Int, msgIds: List<Int>) =
        update(dialogId) { it.copy(expireMsgVkIds = (it.expireMsgVkIds + msgIds).distinct()) }

    /** The request status the server gives the dialog now; no change waits any more. */
    fun setRequestStatus(dialogId: Int, status: MsgRequestStatus) =
        update(dialogId) { it.copy(msgRequestStatus = status, msgRequestStatusPending = null) }

    /** The chat's members as the server lists them now. */
    fun setMembers(dialogId: Int, members: DialogMembersList?) {
        // A null list changes nothing, while an empty list clears the members.
        if (members == null) return
        // The delete and the re-adds commit together, so the stored list is replaced whole.
        db.withTransaction { db ->
            db.execSQL("DELETE FROM dialog_members WHERE dialog_id = ?", arrayOf<Any>(dialogId))
            members.forEach { addMember(dialogId, it) }
        }
    }

    /** The dialog moves to another id (a contact became a user) with its messages and members. */
    fun changeDialogId(oldId: Int, newId: Int) {
        // Five tables move in one transaction, so a failure leaves every row under the old id.
        db.withTransaction { db ->
            db.execSQL("UPDATE dialogs SET id = ? WHERE id = ?", arrayOf<Any>(newId, oldId))
            db.execSQL("UPDATE messages SET dialog_id = ? WHERE dialog_id = ?", arrayOf<Any>(newId, oldId))
            db.execSQL("UPDATE dialog_members SET dialog_id = ? WHERE dialog_id = ?", arrayOf<Any>(newId, oldId))
            db.execSQL("UPDATE dialog_members_meta SET dialog_id = ? WHERE dialog_id = ?", arrayOf<Any>(newId, oldId))
            db.execSQL("UPDATE dialog_pinned_msg_attaches SET dialog_id = ? WHERE dialog_id = ?", arrayOf<Any>(newId, oldId))
        }
    }

    /**
     * Nothing changes for a dialog without chat settings; admins is a set, so adding an existing
     * admin changes nothing.
     */
    fun addAdmin(dialogId: Int, member: Member) = update(dialogId) { d ->
        d.copy(chatSettings = d.chatSettings?.let { it.copy(admins = it.admins + member) })
    }

    fun removeAdmin(dialogId: Int, member: Member) = update(dialogId) { d ->
        d.copy(chatSettings = d.chatSettings?.let { it.copy(admins = it.admins - member) })
    }

    /** Marks the stored member of the chat as an admin or not. */
    fun setMemberAdmin(dialogId: Int, member: Member, isAdmin: Boolean) {
        // Only the dialog_members row changes, not chatSettings.admins, and the trigger is not
        // told.
        db.execSQL("UPDATE dialog_members SET is_admin = ? WHERE dialog_id = ? AND member_type = ? AND member_id = ?",
            arrayOf<Any>(if (isAdmin) 1 else 0, dialogId, member.type.typeAsInt, member.id))
    }

    /** The pinned messages that hold the attach ([type], [contentId], [ownerId]), by dialog id. */
    fun findPinnedMsgsWithAttach(type: Class<out com.vk.im.engine.models.attaches.Attach>, contentId: Int, ownerId: Int): SparseArray<PinnedMsg> {
        // The attach class is turned into the type id stored in content_type.
        val typeId = com.vk.im.engine.internal.storage.delegates.messages.AttachDbUtils.instance.getTypeIdByClass(type)
        // DISTINCT gives one dialog id even if the pinned message holds the attach several times.
        val dialogIds = db.rawQuery("SELECT DISTINCT dialog_id FROM dialog_pinned_msg_attaches WHERE content_type = ? AND content_id = ? AND content_owner_id = ?",
            arrayOf(typeId.toString(), contentId.toString(), ownerId.toString())).mapRows { it.getInt(0) }
        val result = SparseArray<PinnedMsg>()
        // The dialogs are read whole; those without a pinned message are left out.
        getByIds(dialogIds).let { d -> for (i in 0 until d.size()) d.valueAt(i).pinnedMsg?.let { result.put(d.keyAt(i), it) } }
        return result
    }

    /** Stores each pinned message in its dialog (by dialog id). */
    fun savePinnedMsgs(pinnedMsgs: SparseArray<PinnedMsg>) {
        // Each pin goes through setPinnedMsg, so dialogs that are not stored are skipped.
        for (i in 0 until pinnedMsgs.size()) setPinnedMsg(pinnedMsgs.keyAt(i), pinnedMsgs.valueAt(i))
    }

    /** Marks the stored chat as left by the signed-in member, or joined again. */
    fun setLeft(dialogId: Int, left: Boolean) = update(dialogId) { d ->
        d.copy(chatSettings = d.chatSettings?.copy(isLeft = left))
    }

    /** The chat's new title. */
    fun setChatTitle(dialogId: Int, title: String) = update(dialogId) { d ->
        d.copy(chatSettings = d.chatSettings?.copy(title = title))
    }

    /** The push settings chosen here, before the server has them. */
    fun setPushSettingsLocal(dialogId: Int, settings: PushSettings?) = update(dialogId) { it.copy(pushSettingsLocal = settings) }

    /**
     * The pinned message's visibility is left as it was.
     */
    fun setPinnedMsg(dialogId: Int, pinnedMsg: PinnedMsg?) = update(dialogId) { it.copy(pinnedMsg = pinnedMsg) }

    /** Shows or hides the dialog's business notifications' strip; false when the dialog is not stored or the flag was so already. */
    fun setBusinessNotifyInfoVisible(dialogId: Int, visible: Boolean): Boolean {
        // Returns false without writing when nothing would change.
        val dialog = getById(dialogId) ?: return false
        if (dialog.isBusinessNotifyInfoVisible == visible) return false
        put(listOf(dialog.copy(isBusinessNotifyInfoVisible = visible)))
        return true
    }

    /** The bar over the conversation (null: none, e.g. once hidden). */
    fun setBar(dialogId: Int, bar: ConversationBar?) = update(dialogId) { it.copy(bar = bar) }

    fun setPinnedMsgWithVisibility(dialogId: Int, pinnedMsg: PinnedMsg?, visible: Boolean) =
        update(dialogId) { it.copy(pinnedMsg = pinnedMsg, isPinnedMsgVisible = visible) }

    /**
     * Clearing the pin also hides it.
     */
    fun clearPinnedMsg(dialogId: Int) = setPinnedMsgWithVisibility(dialogId, null, false)

    /**
     * False when the dialog is not stored.
     */
    fun hasPinnedMsg(dialogId: Int): Boolean = getById(dialogId)?.pinnedMsg != null

    /**
     * False when the dialog is not stored or has no pinned message.
     */
    fun isPinnedMsg(dialogId: Int, cnvMsgId: Int): Boolean = getById(dialogId)?.pinnedMsg?.cnvMsgId == cnvMsgId

    /** The server's read marks of the incoming and outgoing messages. */
    fun setFixedTill(dialogId: Int, tillIn: Int, tillOut: Int) {
        // Both marks are written as given, so they may move back, unlike the local mark in
        // setLastRead.
        db.execSQL("UPDATE dialogs SET read_till_in_msg_vk_id = ?, read_till_out_msg_vk_id = ? WHERE id = ?", arrayOf<Any>(tillIn, tillOut, dialogId))
    }

    fun setFixedTillIn(dialogId: Int, tillIn: Int) {
        db.execSQL("UPDATE dialogs SET read_till_in_msg_vk_id = ? WHERE id = ?", arrayOf<Any>(tillIn, dialogId))
    }

    fun setFixedTillOut(dialogId: Int, tillOut: Int) {
        db.execSQL("UPDATE dialogs SET read_till_out_msg_vk_id = ? WHERE id = ?", arrayOf<Any>(tillOut, dialogId))
    }

    /** The count of unread incoming messages, as the server counts it. */
    fun setReadTill(dialogId: Int, countUnread: Int) {
        // Written directly, with no trigger call; the local count is kept apart in
        // count_unread_local.
        db.execSQL("UPDATE dialogs SET count_unread = ? WHERE id = ?", arrayOf<Any>(countUnread, dialogId))
    }

    /** The local read mark of the incoming messages; it only moves forward. */
    fun setLastRead(dialogId: Int, tillIn: Int) {
        // MAX keeps the mark moving forward: with a local mark of 40, a tillIn of 30 leaves 40.
        db.execSQL("UPDATE dialogs SET read_till_in_msg_vk_id_local = MAX(read_till_in_msg_vk_id_local, ?) WHERE id = ?", arrayOf<Any>(tillIn, dialogId))
    }

    /** Counts the unread incoming messages locally again, as read up to [tillIn] or the local mark if later. */
    fun setForcedTill(dialogId: Int, tillIn: Int) {
        // With a local mark of 40, tillIn 45 and incoming ids 44, 46 and 47, the count is 2. The
        // local mark itself is not changed.
        db.execSQL("UPDATE dialogs SET count_unread_local = (SELECT COUNT(*) FROM messages WHERE messages.dialog_id = dialogs.id " +
            "AND is_incoming = 1 AND vk_id > MAX(dialogs.read_till_in_msg_vk_id_local, ?)) WHERE id = ?", arrayOf<Any>(tillIn, dialogId))
    }

    /**
     * The count never drops below 0: a count of 1 with delta -3 gives 0.
     */
    fun changeMembersCount(dialogId: Int, delta: Int) = update(dialogId) { d ->
        d.copy(chatSettings = d.chatSettings?.let { it.copy(membersCount = maxOf(0, it.membersCount + delta)) })
    }

    /**
     * Nothing changes for a dialog without chat settings.
     */
    fun setActiveMembers(dialogId: Int, members: List<Member>) = update(dialogId) { d ->
        d.copy(chatSettings = d.chatSettings?.copy(membersActive = members))
    }

    /**
     * Columns are read by index in the order of the SELECT.
     */
    fun getMembers(dialogId: Int): List<DialogMember> =
        db.rawQuery("SELECT member_type, member_id, invited_by_type, invited_by_id, join_date, is_admin, is_request, can_kick " +
            "FROM dialog_members WHERE dialog_id = ?", arrayOf(dialogId.toString())).mapRows {
            DialogMember(Member(MemberType.fromTypeAsInt(it.getInt(0)), it.getInt(1)), Member(MemberType.fromTypeAsInt(it.getInt(2)), it.getInt(3)),
                it.getLong(4), it.getInt(6) != 0, it.getInt(5) != 0, it.getInt(7) != 0)
        }

    fun addMember(dialogId: Int, member: DialogMember) {
        // REPLACE overwrites a row that clashes on a unique key, so adding a member twice keeps a
        // single row.
        db.execSQL("REPLACE INTO dialog_members(dialog_id, member_type, member_id, invited_by_type, invited_by_id, join_date, " +
            "is_admin, is_request, can_kick) VALUES(?,?,?,?,?,?,?,?,?)",
            arrayOf<Any>(dialogId, member.member.type.typeAsInt, member.member.id, member.invitedBy.type.typeAsInt, member.invitedBy.id,
                member.date, if (member.isAdmin) 1 else 0, if (member.isRequest) 1 else 0, if (member.canKick) 1 else 0))
    }

    fun removeMember(dialogId: Int, member: Member) {
        db.execSQL("DELETE FROM dialog_members WHERE dialog_id = ? AND member_type = ? AND member_id = ?",
            arrayOf<Any>(dialogId, member.type.typeAsInt, member.id))
    }

    /** The storage phase the member list was loaded in; -1 marks it to be loaded again. */
    fun setMembersVersion(dialogId: Int, version: Int) {
        // REPLACE keeps one row per dialog when dialog_id is unique.
        db.execSQL("REPLACE INTO dialog_members_meta(dialog_id, phase_id) VALUES(?, ?)", arrayOf<Any>(dialogId, version))
    }

    fun delete(dialogId: Int) {
        // Only the attaches and the dialog row are removed; messages and members stay.
        db.withTransaction { db ->
            db.execSQL("DELETE FROM dialog_pinned_msg_attaches WHERE dialog_id = ?", arrayOf<Any>(dialogId))
            db.execSQL("DELETE FROM dialogs WHERE id = ?", arrayOf<Any>(dialogId))
        }
    }

    // ---- row to model ----

    private fun member(type: Int?, id: Int?): Member =
        if (type == null || id == null) Member() else Member(MemberType.fromTypeAsInt(type), id)

    /**
     * A NULL column gives null, not an empty list.
     */
    private inline fun <reified T : Serializer.StreamParcelable> Cursor.blobList(column: String): List<T>? =
        getBlobValue(column)?.let { Serializer.unmarshallList<T>(it, T::class.java.classLoader) }

    private fun read(c: Cursor): DialogStorageModel {
        // Each nested object is rebuilt only when its *_exists flag is set; otherwise it is null.
        val pinnedMsg = if (c.getBooleanValue("pinned_msg_exists")) PinnedMsg().apply {
            vkId = c.getIntValue("pinned_msg_vk_id")
            cnvMsgId = c.getIntValue("pinned_msg_cnv_msg_id")
            from = member(c.getIntOrNullValue("pinned_msg_from_type"), c.getIntOrNullValue("pinned_msg_from_id"))
            time = c.getLongValue("pinned_msg_time")
            title = c.getStringValue("pinned_msg_title") ?: ""
            body = c.getStringValue("pinned_msg_body") ?: ""
            attachList = c.blobList<Attach>("pinned_msg_attaches")?.toMutableList() ?: mutableListOf()
            nestedList = c.blobList<NestedMsg>("pinned_msg_nested")?.toMutableList() ?: mutableListOf()
            // Unlike the attach and nested lists, a NULL carousel stays null.
            carouselItems = c.blobList<CarouselItem>("pinned_carousel")
        } else null
        val bar = if (c.getBooleanValue("bar_exists")) ConversationBar(
            name = c.getStringValue("bar_name") ?: "",
            text = c.getStringValue("bar_text") ?: "",
            icon = c.getStringValue("bar_icon") ?: "",
            buttons = c.blobList<ConversationBar.Button>("bar_buttons") ?: emptyList()) else null
        val chatSettings = if (c.getBooleanValue("chat_settings_exists")) ChatSettings(
            title = c.getStringValue("chat_settings_title") ?: "",
            avatar = c.getBlobValue("chat_settings_avatar")?.let { Serializer.unmarshall<ImageList>(it, ImageList::class.java.classLoader) } ?: ImageList(),
            owner = member(c.getIntOrNullValue("chat_settings_owner_type"), c.getIntOrNullValue("chat_settings_owner_id")),
            admins = c.blobList<Member>("chat_settings_admins")?.toSet() ?: emptySet(),
            membersCount = c.getIntValue("chat_settings_members_count"),
            membersActive = c.blobList<Member>("chat_settings_members_active") ?: emptyList(),
            isCasper = c.getBooleanValue("chat_settings_is_casper"),
            isChannel = c.getBooleanValue("chat_settings_is_channel"),
            isKicked = c.getBooleanValue("chat_settings_is_kicked"),
            isLeft = c.getBooleanValue("chat_settings_is_left"),
            canInvite = c.getBooleanValue("chat_settings_can_invite"),
            canChangeInfo = c.getBooleanValue("chat_settings_can_change_info"),
            canChangePinnedMsg = c.getBooleanValue("chat_settings_can_change_pinned_msg"),
            canPromoteUsers = c.getBooleanValue("chat_settings_can_promote_users"),
            canModerate = c.getBooleanValue("chat_settings_can_moderate"),
            canCopy = c.getBooleanValue("chat_settings_can_copy"),
            casperChatLink = c.getStringValue("chat_settings_casper_chat_link") ?: "") else null
        val keyboard = if (c.getBooleanValue("keyboard_exists")) BotKeyboard(
            author = c.getIntOrNullValue("keyboard_author_type")?.let { member(it, c.getIntOrNullValue("keyboard_author_id")) },
            oneTime = c.getBooleanValue("keyboard_one_time"),
            columnCount = c.getIntValue("keyboard_column_count"),
            buttons = c.getBlobValue("keyboard_buttons")?.let { readNestedLists(it, BotButton::class.java) } ?: emptyList()) else null
        // The business-notify info exists only when its dialog id column is not NULL.
        val businessNotifyDialogId = c.getIntOrNullValue("business_notify_info_dialog_id")
        // Missing values fall back to defaults: no local push sound means no local settings, write
        // permission defaults to ENABLED, the draft to DraftMsg.empty, and the theme is looked up
        // by "" when theme_id is NULL.
        return DialogStorageModel(
            id = c.getIntValue("id"),
            type = c.getIntValue("type"),
            readTillInMsgVkId = c.getIntValue("read_till_in_msg_vk_id"),
            readTillOutMsgVkId = c.getIntValue("read_till_out_msg_vk_id"),
            lastMsgVkId = c.getIntValue("last_msg_vk_id"),
            countUnread = c.getIntValue("count_unread"),
            readTillInMsgVkIdLocal = c.getIntValue("read_till_in_msg_vk_id_local"),
            countUnreadLocal = c.getIntValue("count_unread_local"),
            pushSettingsServer = PushSettings(c.getBooleanValue("push_server_is_use_sound"), c.getLongValue("push_server_disabled_until")),
            pushSettingsLocal = c.getIntOrNullValue("push_local_is_use_sound")?.let { PushSettings(it != 0, c.getLongOrNullValue("push_local_disabled_until") ?: 0L) },
            writePermission = c.getIntOrNullValue("write_permission")?.let { WritePermission.fromId(it) } ?: WritePermission.ENABLED,
            canSendMoney = c.getBooleanValue("can_send_money"),
            canReceiveMoney = c.getBooleanValue("can_receive_money"),
            pinnedMsg = pinnedMsg,
            draftMsg = c.getBlobValue("draft_msg")?.let { Serializer.unmarshall<DraftMsg>(it, DraftMsg::class.java.classLoader) } ?: DraftMsg.empty,
            isPinnedMsgVisible = c.getBooleanValue("pinned_msg_visible"),
            bar = bar,
            chatSettings = chatSettings,
            dialogThemeId = DialogThemeName.findByKey(c.getStringValue("theme_id") ?: ""),
            keyboard = keyboard,
            isKeyboardVisible = c.getBooleanValue("keyboard_visible"),
            msgRequestStatus = MsgRequestStatus.fromId(c.getIntValue("msg_request_status")),
            msgRequestInviter = member(c.getIntValue("msg_request_inviter_type"), c.getIntValue("msg_request_inviter_id")),
            msgRequestDate = c.getLongValue("msg_request_date"),
            msgRequestStatusPending = c.getIntOrNullValue("msg_request_status_pending")?.let { MsgRequestStatus.fromId(it) },
            unreadMentionMsgVkIds = c.getBlobValue("unread_mention_msg_vk_ids")?.let { Serializer.unmarshallIntList(it) } ?: emptyList(),
            expireMsgVkIds = c.getBlobValue("expire_msg_vk_ids")?.let { Serializer.unmarshallIntList(it) } ?: emptyList(),
            businessNotifyInfo = businessNotifyDialogId?.let {
                BusinessNotifyInfo(it, c.getIntValue("business_notify_info_last_msg_vk_id"),
                    c.getIntValue("business_notify_info_count_unread"), c.getStringValue("business_notify_info_service_url") ?: "")
            },
            isBusinessNotifyInfoVisible = c.getBooleanValue("business_notify_info_visible"),
            phaseId = c.getIntValue("phase_id"))
    }
}
