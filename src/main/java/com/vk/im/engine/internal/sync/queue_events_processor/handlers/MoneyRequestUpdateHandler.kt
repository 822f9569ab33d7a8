/*
 * Applies a queue event about a chat money request to each stored copy of that request, in
 * dialogs' pinned messages and in ordinary messages, then announces the changes. handleUpdate
 * rewrites pinned messages first, then regular messages, and posts events only afterwards, so
 * listeners read storage that is already updated. Both rewrite paths use the same match rule and
 * the same copy-based update. The match requires the request id and owner to equal the event's
 * local id and owner id. The update replaces amounts, recipients and the processed flag.
 */
package com.vk.im.engine.internal.sync.queue_events_processor.handlers

import android.util.SparseIntArray
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.content.MoneyRequest
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.keysToIntSet
import app.core.queue.events.MoneyRequestUpdateEvent
import com.vk.im.engine.events.OnMsgUpdateEvent

object MoneyRequestUpdateHandler {

    /**
     * Attaches whose request is not a MoneyRequestChat never match, so the unchecked cast in the
     * attach-level update is reached only for chat requests.
     */
    private fun AttachMoneyRequest.isRequestForUpdate(event: MoneyRequestUpdateEvent): Boolean {
        val request = this.request as? MoneyRequestChat ?: return false
        return request.id == event.localId && request.ownerId == event.ownerId
    }

    /**
     * Takes the event's absolute amounts rather than adding deltas, so applying the same event
     * twice gives the same result.
     */
    private fun MoneyRequestChat.update(event: MoneyRequestUpdateEvent, member: Member): MoneyRequestChat {
        val sender = Member.fromPublicId(event.senderId)
        val maxAmount = MoneyRequest.Amount(value = event.maxAmountValue, currency = event.maxAmountCurrency, text = event.maxAmountText)
        val currentAmount = MoneyRequest.Amount(value = event.currentAmountValue, currency = event.currentAmountCurrency, text = event.currentAmountText)

        // The request counts as processed once the transferred value reaches the total unless
        // isTotalZero holds. For example, a max of 500 and a current of 500 give true.
        // hasTransfersFromMySelf stays true once set, and becomes true when the event's sender
        // equals the current member.
        return copy(
                isProcessed = !isTotalZero && event.currentAmountValue >= event.maxAmountValue,
                totalAmount = maxAmount,
                transferredAmount = currentAmount,
                count = event.recipientsCount,
                active = event.recipientIds.map { Member.fromPublicId(it) },
                hasTransfersFromMySelf = hasTransfersFromMySelf
                        || sender == member
        )
    }

    private fun AttachMoneyRequest.update(event: MoneyRequestUpdateEvent, member: Member): AttachMoneyRequest =
            copy(request = (request as MoneyRequestChat).update(event, member))

    /**
     * Pinned-message changes lead to a reload of their dialogs through DialogsGetByIdCmd, posted
     * as one dialog update, while regular messages get one OnMsgUpdateEvent each.
     */
    fun handleUpdate(env: ImEnvironment, event: MoneyRequestUpdateEvent) {
        val updatedPinnedMessages = updatePinnedMsg(env, event)
        val updatedMessages = updateMsg(env, event)

        if (updatedPinnedMessages.isNotEmpty()) {
            env.postEvent(null, OnDialogUpdateEvent(null, env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(updatedPinnedMessages)))))
        }
        for (i in 0 until updatedMessages.size()) env.postEvent(null, OnMsgUpdateEvent(null, updatedMessages.keyAt(i), updatedMessages.valueAt(i)))
    }

    /**
     * Each pinned message is written back under its original key, and those keys are returned for
     * handleUpdate to use as dialog ids.
     */
    private fun updatePinnedMsg(env: ImEnvironment, event: MoneyRequestUpdateEvent): IntCollection {
        val dialogsStorage = env.storageManager.dialogsStorage.entryStorageManager
        val pinnedMsgRefs = dialogsStorage.findPinnedMsgsWithAttach(AttachMoneyRequest::class.java,
                event.localId,
                event.ownerId)

        for (i in 0 until pinnedMsgRefs.size()) {
            val oldPinnedMsgRef = pinnedMsgRefs.keyAt(i)
            val pinnedMsg = pinnedMsgRefs.valueAt(i)

            pinnedMsg.replaceAttaches(true,
                    { it is AttachMoneyRequest && it.isRequestForUpdate(event) },
                    { (it as AttachMoneyRequest).update(event, env.member) }
            )

            dialogsStorage.setPinnedMsg(oldPinnedMsgRef, pinnedMsg)
        }

        return pinnedMsgRefs.keysToIntSet()
    }

    /**
     * Finds messages by attach type plus the event's request id and owner, and changes each one in
     * place before saving it.
     */
    private fun updateMsg(env: ImEnvironment, event: MoneyRequestUpdateEvent): SparseIntArray {
        val msgStorage = env.storageManager.msgsStorage
        val msgs = msgStorage.findMsgsWithAttach(AttachMoneyRequest::class.java,
                event.localId,
                event.ownerId)

        msgs.forEach { msg ->
            (msg as? WithUserContent)
                    ?.replaceAttaches(true,
                            { it is AttachMoneyRequest && it.isRequestForUpdate(event) },
                            { (it as AttachMoneyRequest).update(event, env.member) }
                    )
            // Every found message is saved, even one that is not WithUserContent and so had no
            // attach replaced.
            msgStorage.save(msg)
        }

        // Dialog id of each updated message mapped to its local id
        return SparseIntArray(msgs.size).also { ref ->
            msgs.forEach { msg -> ref.put(msg.dialogId, msg.localId) }
        }
    }
}
