/*
 * Maps storage model classes to triggers that react when batches of stored rows are replaced,
 * turning those replacements into invalidation and notification calls on one shared
 * StorageTriggerHandler. Each create call builds a new trigger. Its replace compares old and new
 * values and picks which counts, filters, account data or caches the handler should refresh; the
 * handler does the actual work.
 */
package com.vk.im.engine.internal.storage_trigger_impl

import androidx.collection.ArraySet
import com.vk.im.engine.internal.storage.StorageTrigger
import com.vk.im.engine.internal.storage.StorageTriggerFactory
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.internal.storage.models.DialogsCountStorageModel
import com.vk.im.engine.internal.storage.models.StorageModelReplacement
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.account.AccountInfo
import com.vk.im.engine.models.account.BusinessNotifyConfig
import com.vk.im.engine.models.account.PrivacySetting
import com.vk.im.engine.models.dialogs.DialogsFilter

internal class StorageTriggerFactoryImpl(
    private val handler: StorageTriggerHandler
) : StorageTriggerFactory {

    /**
     * Keys are matched by exact Class, so a subclass of a listed model gets no trigger; each
     * lambda builds a fresh trigger sharing the one handler.
     */
    private val triggers = mapOf<Class<*>, () -> StorageTrigger<*>>(
        DialogsCountStorageModel::class.java to { DialogsCountTrigger(handler) },
        DialogStorageModel::class.java to { DialogTrigger(handler) },
        AccountInfo::class.java to { AccountInfoTrigger(handler) },
        BusinessNotifyConfig::class.java to { BusinessNotifyTrigger(handler) },
        PrivacySetting::class.java to { PrivacySettingTrigger(handler) }
    )

    /**
     * Returns null for any class without an entry, so unmapped models get no trigger.
     */
    override fun <T> create(clazz: Class<T>): StorageTrigger<T>? {
        @Suppress("UNCHECKED_CAST")
        return (triggers[clazz]?.invoke() as? StorageTrigger<T>)
    }

    private class DialogsCountTrigger(private val handler: StorageTriggerHandler) : StorageTrigger<DialogsCountStorageModel> {
        override fun replace(collection: Collection<StorageModelReplacement<out DialogsCountStorageModel>>) {
            // ArraySet drops repeated filters, so many rows for one filter cause one invalidation
            // rather than one per row.
            val filters = ArraySet<DialogsFilter>()
            collection.forEach { filters.add(it.newValue.filter) }

            handler.invalidateDialogsCounts(filters)
        }
    }

    private class DialogTrigger(private val handler: StorageTriggerHandler) : StorageTrigger<DialogStorageModel> {

        /**
         * A pending status takes precedence over the stored one, so a dialog is judged by the
         * status it is moving to; a missing old row yields null.
         */
        private fun oldStatus(replacement: StorageModelReplacement<out DialogStorageModel>): MsgRequestStatus? {
            return replacement.oldValue?.let { it.msgRequestStatusPending ?: it.msgRequestStatus }
        }

        private fun newStatus(replacement: StorageModelReplacement<out DialogStorageModel>): MsgRequestStatus? {
            return with(replacement.newValue) { msgRequestStatusPending ?: msgRequestStatus }
        }

        /**
         * True when the unread count should be reloaded. A newly inserted row qualifies if either
         * unread counter is zero. For an existing row the check depends on which read position is
         * ahead: with readTillInMsgVkIdLocal 50 above readTillInMsgVkId 40, old counts 3/3 and a
         * new local count of 0 give true. If the local position is not ahead, the server count
         * must drop to zero while the old local count was above zero.
         */
        private fun isUnreadChanged(replacement: StorageModelReplacement<out DialogStorageModel>): Boolean {
            val oldValue = replacement.oldValue
            val newValue = replacement.newValue

            return if (oldValue == null) {
                newValue.countUnread == 0 || newValue.countUnreadLocal == 0
            } else {
                val isUnreadReadOnServerSide = oldValue.countUnread > 0 && newValue.countUnread == 0
                val isUnreadReadOnClientSide = oldValue.countUnreadLocal > 0 && newValue.countUnreadLocal == 0

                if (newValue.readTillInMsgVkIdLocal > newValue.readTillInMsgVkId) {
                    isUnreadReadOnClientSide && oldValue.countUnread > 0
                } else {
                    isUnreadReadOnServerSide && oldValue.countUnreadLocal > 0
                }
            }
        }

        /**
         * True for no known old status, for leaving PENDING, or for being PENDING now, which
         * includes a pending row rewritten unchanged.
         */
        private fun isRequestsChanged(replacement: StorageModelReplacement<out DialogStorageModel>): Boolean {
            val oldStatus = oldStatus(replacement)
            val newStatus = newStatus(replacement)

            if (oldStatus == null) {
                return true
            } else if (oldStatus == MsgRequestStatus.PENDING && newStatus != MsgRequestStatus.PENDING) {
                return true
            } else if (newStatus == MsgRequestStatus.PENDING) {
                return true
            }

            return false
        }

        /**
         * Each count is invalidated at most once per batch, however many rows match, while status
         * notifications go out per row.
         */
        override fun replace(collection: Collection<StorageModelReplacement<out DialogStorageModel>>) {
            // Invalidate dialogs count
            if (collection.any { isUnreadChanged(it) }) {
                handler.invalidateDialogsCount(DialogsFilter.UNREAD)
            }

            // Invalidate MSG requests count
            if (collection.any { isRequestsChanged(it) }) {
                handler.invalidateDialogsCount(DialogsFilter.REQUESTS)
            }

            // Notify message request status changed
            collection.forEach {
                val oldStatus = oldStatus(it)
                val newStatus = newStatus(it)

                // Rows with no known old status, such as inserts, never notify; a null new status
                // still notifies when the old one was set.
                if (oldStatus != null && oldStatus != newStatus) {
                    handler.notifyMsgRequestChanged(it.newValue.id, oldStatus, newStatus)
                }
            }
        }
    }

    private class AccountInfoTrigger(private val handler: StorageTriggerHandler) : StorageTrigger<AccountInfo> {
        override fun replace(collection: Collection<StorageModelReplacement<out AccountInfo>>) {
            // The replacement contents are ignored; any change reloads account info.
            handler.invalidateAccountInfo()
        }
    }

    private class BusinessNotifyTrigger(private val handler: StorageTriggerHandler) : StorageTrigger<BusinessNotifyConfig> {
        override fun replace(collection: Collection<StorageModelReplacement<out BusinessNotifyConfig>>) {
            // Contents are ignored; any replaced config refreshes the BUSINESS_NOTIFY filter
            // state.
            handler.invalidateDialogsFilter(DialogsFilter.BUSINESS_NOTIFY)
        }
    }

    private class PrivacySettingTrigger(private val handler: StorageTriggerHandler) : StorageTrigger<PrivacySetting> {
        override fun replace(collection: Collection<StorageModelReplacement<out PrivacySetting>>) {
            // Any privacy change clears cached history and account info, on the calling thread.
            handler.invalidateCaches()
        }
    }
}
