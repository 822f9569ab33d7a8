/*
 * A single when maps each LpEvent subclass to a LongPollTask built from the environment and fields
 * of the event; convert only creates the task. A single added message is wrapped into a one-entry
 * batch so both add paths run through MsgAddBatchLpTask. Delete and hidden changes share the same
 * two tasks: set hides the message, cleared restores it. Missing values get defaults: a null
 * member becomes Member() and a null request status becomes NONE. Any event type not listed
 * returns the shared CallsLpTask.INSTANCE.
 */
package com.vk.im.engine.internal.longpoll

import android.util.SparseArray
import android.util.SparseBooleanArray
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.tasks.BotButtonLpTask
import com.vk.im.engine.internal.longpoll.tasks.CallsLpTask
import com.vk.im.engine.internal.longpoll.tasks.ComposingBeginLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogAdminAddLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogAdminRemoveLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogBarUpdateLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogBotKeyboardUpdateLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogFullUpdateLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogMemberAddLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogMemberRemoveLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogMigrateToNewIdLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogMsgRequestValueChangeLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogPinnedMsgAttachLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogPinnedMsgDetachLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogReadTillForIncomingLpTask
import com.vk.im.engine.internal.longpoll.tasks.DialogReadTillForOutgoingLpTask
import com.vk.im.engine.internal.longpoll.tasks.MsgAddBatchLpTask
import com.vk.im.engine.internal.longpoll.tasks.MsgDeleteTillLpTask
import com.vk.im.engine.internal.longpoll.tasks.MsgHiddenOnLpTask
import com.vk.im.engine.internal.longpoll.tasks.MsgInvalidateLpTask
import com.vk.im.engine.internal.longpoll.tasks.MsgIsListenedChangeLpTask
import com.vk.im.engine.internal.longpoll.tasks.MsgRestoreLpTask
import com.vk.im.engine.internal.longpoll.tasks.MsgRestoreTillLpTask
import com.vk.im.engine.internal.longpoll.tasks.UnreadDialogsCountChangeLpTask
import com.vk.im.engine.internal.longpoll.tasks.UserOnlineChangeLpTask
import com.vk.im.engine.internal.longpoll.tasks.UserOnlineInvalidateLpTask
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.x.*

/**
 * Turns each long-poll event into the task that applies it to storage: messages added, changed,
 * deleted and restored, read marks, dialogs and their members, typing, onlines and buttons. An
 * event that changes a message in a way the engine keeps whole (edit, important, spam) reloads the
 * message; one about a dialog that the engine can't apply piecemeal reloads the dialog.
 */
object Converters {

    // Branches are tried top to bottom and the first matching type wins, so a subtype must be
    // listed above its parent. The one-message batch keys the message, its keyboard and its silent
    // flag by msgVkId, e.g. message 77 marked silent gives three arrays each holding key 77, and
    // the fourth array stays empty. Incoming read marks pass null as the last argument. Push
    // settings and the four ChatMr events reload the whole dialog, as the full-update event does.
    @JvmStatic
    fun convert(env: ImEnvironment, event: LpEvent): LongPollTask = when (event) {
        is MsgAddBatchLpEvent -> MsgAddBatchLpTask(env, event)
        is MsgAddLpEvent -> MsgAddBatchLpTask(env, MsgAddBatchLpEvent(
            event.dialogId,
            SparseArray<Msg>().apply { put(event.msgVkId, event.msg) },
            SparseArray<BotKeyboard>().apply { put(event.msgVkId, event.keyboard) },
            SparseBooleanArray().apply { put(event.msgVkId, event.silent) },
            SparseBooleanArray()
        ))
        is MsgEditLpEvent -> MsgInvalidateLpTask(env, event.msgVkId)
        is MsgUpdateLpEvent -> MsgInvalidateLpTask(env, event.msgVkId)
        is MsgInvalidateLpEvent -> MsgInvalidateLpTask(env, event.msgVkId)
        is MsgImportantChangeLpEvent -> MsgInvalidateLpTask(env, event.msgVkId)
        is MsgSpamChangeLpEvent -> MsgInvalidateLpTask(env, event.msgVkId)
        is MsgDeleteChangeLpEvent ->
            if (event.deleted) MsgHiddenOnLpTask(env, event.dialogId, event.msgVkId) else MsgRestoreLpTask(env, event.dialogId, event.msgVkId)
        is MsgHiddenChangeLpEvent ->
            if (event.hidden) MsgHiddenOnLpTask(env, event.dialogId, event.msgVkId) else MsgRestoreLpTask(env, event.dialogId, event.msgVkId)
        is MsgIsListenedChangeLpEvent -> MsgIsListenedChangeLpTask(env, event.dialogId, event.msgVkId, event.listened)
        is MsgDeleteTillLpEvent -> MsgDeleteTillLpTask(env, event.dialogId, event.msgVkId)
        is MsgRestoreTillLpEvent -> MsgRestoreTillLpTask(env, event.dialogId, event.msgVkId)
        is MsgReadIncomingChangeLpEvent -> DialogReadTillForIncomingLpTask(env, event.dialogId, event.msgVkId, null)
        is MsgReadOutgoingChangeLpEvent -> DialogReadTillForOutgoingLpTask(env, event.dialogId, event.msgVkId)
        is UnreadDialogsCountChangeLpEvent -> UnreadDialogsCountChangeLpTask(env, event.unreadCount, event.archiveUnreadCount)
        is UserOnlineChangeLpEvent -> UserOnlineChangeLpTask(env, event)
        is UserOnlineInvalidateLpEvent -> UserOnlineInvalidateLpTask(event)
        is ComposingBeginLpEvent -> ComposingBeginLpTask(event.dialogId, event.userIds, event.extra, event.type)
        is DialogMemberAddLpEvent -> DialogMemberAddLpTask(env, event.dialogId, event.member ?: Member(), false)
        is DialogMemberRemoveLpEvent -> DialogMemberRemoveLpTask(env, event.dialogId, event.member ?: Member(), false)
        is DialogAdminAddLpEvent -> DialogAdminAddLpTask(env, event)
        is DialogAdminRemoveLpEvent -> DialogAdminRemoveLpTask(env, event)
        is DialogMigrateToNewIdLpEvent -> DialogMigrateToNewIdLpTask(env, event.oldDialogId, event.newDialogId)
        is DialogMsgRequestValueChangeLpEvent ->
            DialogMsgRequestValueChangeLpTask(env, event.dialogId, event.status ?: MsgRequestStatus.NONE)
        is DialogPinnedMsgAttachLpEvent -> DialogPinnedMsgAttachLpTask(env, event)
        is DialogPinnedMsgDetachLpEvent -> DialogPinnedMsgDetachLpTask(env, event)
        is DialogBarUpdateLpEvent -> DialogBarUpdateLpTask(env, event)
        is DialogBotKeyboardUpdatedLpEvent -> DialogBotKeyboardUpdateLpTask(env, event.dialogId)
        is DialogFullUpdateLpEvent -> DialogFullUpdateLpTask(env, event.dialogId)
        is DialogPushSettingsChangeLpEvent -> DialogFullUpdateLpTask(env, event.dialogId)
        is DialogAddChatMrLpEvent -> DialogFullUpdateLpTask(env, event.dialogId)
        is DialogAcceptChatMrLpEvent -> DialogFullUpdateLpTask(env, event.dialogId)
        is DialogRejectChatMrLpEvent -> DialogFullUpdateLpTask(env, event.dialogId)
        is DialogRemoveChatMrLpEvent -> DialogFullUpdateLpTask(env, event.dialogId)
        is BotButtonLpEvent -> BotButtonLpTask(env, event)
        else -> CallsLpTask.INSTANCE
    }
}
