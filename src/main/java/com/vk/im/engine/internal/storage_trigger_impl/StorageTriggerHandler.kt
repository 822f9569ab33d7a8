/*
 * Carries out the reactions that storage triggers ask for: it reloads counts, account info and
 * filter state from the cache and posts engine events with the results. Reloads run one at a time
 * on a single low-priority background thread. Message-request notifications and cache invalidation
 * run directly on the caller's thread. The enabled flag gates only dialog-count reloads, and stop
 * ends the background thread for good.
 */
package com.vk.im.engine.internal.storage_trigger_impl

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.account.AccountInfoGetCmd
import com.vk.im.engine.commands.dialogs.DialogsCountGetCmd
import com.vk.im.engine.commands.dialogs.DialogsFilterEnabledCmd
import com.vk.im.engine.events.OnAccountInfoUpdateEvent
import com.vk.im.engine.events.OnDialogsCountUpdateEvent
import com.vk.im.engine.events.OnDialogsFilterEnabledUpdateEvent
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnMsgRequestChangedEvent
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsFilter
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

internal class StorageTriggerHandler(private val environment: ImEnvironment) {

    /**
     * Minimum priority keeps trigger reloads from competing with other threads for CPU time, and
     * the fixed name makes the thread easy to identify.
     */
    private object HandlerThreadFactory : ThreadFactory {
        override fun newThread(runnable: Runnable?): Thread {
            val thread = Thread(runnable, "im-storage-trigger-handler-thread")
            thread.priority = Thread.MIN_PRIORITY
            return thread
        }
    }

    /**
     * Volatile, so a change made on one thread is seen by callers on other threads without
     * locking.
     */
    @Volatile
    private var enabled = true

    @Volatile
    private var shutdown: Boolean = false

    private val executor = Executors.newSingleThreadExecutor(HandlerThreadFactory)

    /**
     * Exceptions from a block are sent to the crash logger instead of being kept unseen in the
     * discarded Future.
     */
    private fun submit(block: () -> Unit) {
        executor.submit(Runnable {
            try {
                block()
            } catch (e: Exception) {
                environment.config.crashLogger.logException(e)
            }
        })
    }

    private fun isActive(): Boolean {
        return enabled && !shutdown
    }

    fun invalidateAccountInfo() {
        submit {
            val info = environment.submitCommandDirect(this, AccountInfoGetCmd(Source.CACHE))
            environment.postEvent(this, OnAccountInfoUpdateEvent(this, info))
        }
    }

    fun notifyMsgRequestChanged(dialogId: Int, oldStatus: MsgRequestStatus?, newStatus: MsgRequestStatus?) {
        environment.postEvent(this, OnMsgRequestChangedEvent(null, dialogId, oldStatus, newStatus))
    }

    fun invalidateDialogsCount(filter: DialogsFilter) {
        // The check happens at call time only, so a reload queued before setEnabled(false) still
        // runs.
        if (!isActive()) return

        submit {
            val countResult = environment.submitCommandDirect(this, DialogsCountGetCmd(filter, Source.CACHE))
            // A null count posts no event.
            countResult.value?.let {
                environment.postEvent(this, OnDialogsCountUpdateEvent(this, filter, it))
            }
        }
    }

    fun invalidateDialogsCounts(filters: Collection<DialogsFilter>) {
        filters.forEach { invalidateDialogsCount(it) }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Runs synchronously on the caller's thread and ignores the enabled flag.
     */
    fun invalidateCaches() {
        environment.storageManager.dialogsStorage.historyStorageManager.clear()
        environment.storageManager.accountStorage.accountInfo = null
        environment.postEvent(this, OnCacheInvalidateEvent(
                StorageTriggerHandler::class.java.simpleName,
                OnCacheInvalidateEvent.Reason.COMPLICATED_DB_CHANGE)
        )
    }

    fun invalidateDialogsFilter(filter: DialogsFilter) {
        submit {
            environment.postEvent(this, OnDialogsFilterEnabledUpdateEvent(this, filter,
                environment.submitCommandDirect(this, DialogsFilterEnabledCmd(filter, Source.CACHE))))
        }
    }

    fun stop() {
        shutdown = true
        // shutdownNow drops queued reloads and interrupts the one that is running.
        executor.shutdownNow()
    }
}
