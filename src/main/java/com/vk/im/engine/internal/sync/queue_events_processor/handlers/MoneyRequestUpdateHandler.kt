package com.vk.im.engine.internal.sync.queue_events_processor.handlers

import android.util.SparseIntArray
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.content.MoneyRequest
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.keysToIntSet
import com.vk.queue.events.MoneyRequestUpdateQueueEvent.MoneyRequestUpdateEvent

object MoneyRequestUpdateHandler {

    /**
     * Only chat money requests can match, and both the request id and owner id must equal the
     * event's, because the same local id may recur under another owner.
     */
    private fun AttachMoneyRequest.isRequestForUpdate(event: MoneyRequestUpdateEvent): Boolean {
        val request = this.request as? MoneyRequestChat ?: return false
        return request.id == event.localId && request.ownerId == event.ownerId
    }

    private fun MoneyRequestChat.update(event: MoneyRequestUpdateEvent, member: Member): MoneyRequestChat {
        val sender = Member.fromUid(event.senderId)
        // Both amounts are rebuilt from the event's value, currency and text, so a stored amount
        // is never kept alongside new values.
        val maxAmount = MoneyRequest.Amount(event.maxAmountValue, event.maxAmountCurrency, event.maxAmountText)
        val currentAmount = MoneyRequest.Amount(event.currentAmountValue, event.currentAmountCurrency, event.currentAmountText)

        // isProcessed uses the receiver's isTotalZero but the event's amounts, so equal max and
        // current values count as processed.
        return copy(
                isProcessed = !isTotalZero && event.maxAmountValue >= event.currentAmountValue,
                maxAmount = maxAmount,
                currentAmount = currentAmount,
                recipientsCount = event.recipientsCount,
                recipientsPreview = event.recipientIds.map { Member.fromUid(it) },
                hasTransferred = hasTransfersFromMySelf
                        || sender == member
        )
    }

    /**
     * The unchecked cast is only reached after isRequestForUpdate returned true, which already
     * proved the request is a MoneyRequestChat.
     */
    private fun AttachMoneyRequest.update(event: MoneyRequestUpdateEvent, member: Member): AttachMoneyRequest =
            copy(request = (request as MoneyRequestChat).update(event, member))

    /**
     * Pinned messages are rewritten before ordinary messages, and listeners are notified only
     * after both storage writes are done.
     */
    fun handleUpdate(env: ImEnvironment, event: MoneyRequestUpdateEvent) {
        val updatedPinnedMessages = updatePinnedMsg(env, event)
        val updatedMessages = updateMsg(env, event)

        env.eventNotifier.notifyDialogsUpdated(null, updatedPinnedMessages)
        env.eventNotifier.notifyMsgsUpdated(null, updatedMessages)
    }

    private fun updatePinnedMsg(env: ImEnvironment, event: MoneyRequestUpdateEvent): IntCollection {
        val dialogsStorage = env.storageManager.dialogs.entries
        val pinnedMsgRefs = dialogsStorage.findPinnedMsgsWithAttach(AttachMoneyRequest::class.java,
                event.localId,
                event.ownerId)

        // Each pinned message is saved back under the same key it was found with, so the returned
        // key set names exactly the rewritten dialogs.
        for (i in 0 until pinnedMsgRefs.size()) {
            val oldPinnedMsgRef = pinnedMsgRefs.keyAt(i)
            val pinnedMsg = pinnedMsgRefs.valueAt(i)

            pinnedMsg.replaceAttaches(true,
                    { it is AttachMoneyRequest && it.isRequestForUpdate(event) },
                    { (it as AttachMoneyRequest).update(event, env.member) }
            )

            dialogsStorage.putPinnedMsg(oldPinnedMsgRef, pinnedMsg)
        }

        return pinnedMsgRefs.keysToIntSet()
    }

    private fun updateMsg(env: ImEnvironment, event: MoneyRequestUpdateEvent): SparseIntArray {
        val msgStorage = env.storageManager.messages
        val msgs = msgStorage.findMsgsWithAttach(AttachMoneyRequest::class.java,
                event.localId,
                event.ownerId)

        // Messages without user content are still saved, just unchanged.
        msgs.forEach { msg ->
            (msg as? WithUserContent)
                    ?.replaceAttaches(true,
                            { it is AttachMoneyRequest && it.isRequestForUpdate(event) },
                            { (it as AttachMoneyRequest).update(event, env.member) }
                    )
            msgStorage.save(msg)
        }

        // Dialog id of each updated message mapped to its local id
        return SparseIntArray(msgs.size).also { ref ->
            msgs.forEach { msg -> ref.put(msg.getDialogId(), msg.getLocalId()) }
        }
    }
}
