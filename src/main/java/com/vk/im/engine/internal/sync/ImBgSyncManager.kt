/*
 * Coordinates background IM sync: a mode change starts LongPoll sync, and in FULL mode also
 * account-info sync once LongPoll reports initial success, while dialog and message syncs are
 * handed to queue subscriptions. The mode and its cause are guarded by this instance's monitor,
 * and a null mode means no sync is active. Cancelling first drops the queued dialog and message
 * subscriptions, then clears the mode, cancels account sync, stops LongPoll and posts a
 * DISCONNECTED state event. The latch it returns lets callers wait for LongPoll to finish
 * stopping.
 */
package com.vk.im.engine.internal.sync

import androidx.annotation.GuardedBy
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnBgSyncStateUpdateEvent
import com.vk.im.engine.internal.sync.account.AccountInfoSyncManager
import com.vk.im.engine.internal.sync.longpoll.LongPollSyncManager
import com.vk.im.engine.internal.sync.dialogs.DialogsSyncManager
import com.vk.im.engine.internal.sync.msgs.MsgsSyncManager
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.sync.ImBgSyncMode
import java.util.concurrent.CountDownLatch

class ImBgSyncManager(
    private val environment: ImEnvironment,
    private val eventListener: ImBgSyncManagerEventListener
) {
    private val longPollSyncManager = LongPollSyncManager(environment)
    private val accountInfoSyncManager = AccountInfoSyncManager(environment)
    private val dialogsSyncManager = DialogsSyncManager(environment)
    private val msgsSyncManager = MsgsSyncManager(environment)

    /**
     * Null whenever no sync is running; set by setSyncMode and cleared only by resetSync.
     */
    @GuardedBy("this")
    private var syncMode: ImBgSyncMode? = null

    @GuardedBy("this")
    private var syncCause: String? = null

    fun getSyncMode(): ImBgSyncMode? {
        return synchronized(this) { syncMode }
    }

    /**
     * Passing the current mode again does nothing, so setSyncMode(FULL, "a") then
     * setSyncMode(FULL, "b") keeps cause "a" and does not restart LongPoll; for LITE or FULL the
     * cause must be non-null or the !! throws NullPointerException.
     */
    fun setSyncMode(m: ImBgSyncMode, c: String?) {
        synchronized(this) {
            if (syncMode != m) {
                syncMode = m
                syncCause = c

                // Starting primary sync
                when (m) {
                    ImBgSyncMode.LITE -> {
                        val cause = c!!
                        startPrimarySyncLite(cause)
                    }
                    ImBgSyncMode.FULL -> {
                        val cause = c!!
                        startPrimarySyncFull(cause)
                    }
                }
            }
        }
    }

    fun syncDialogs(dialogs: Collection<Dialog>) {
        dialogsSyncManager.syncDialogs(dialogs)
    }

    fun getSyncCause(): String? {
        return synchronized(this) { syncCause }
    }

    fun syncMsgs(msgs: Collection<Msg>) {
        msgsSyncManager.syncMsgs(msgs)
    }

    /**
     * True as soon as a mode is set, whether or not LongPoll has connected yet.
     */
    fun isSyncing(): Boolean {
        return synchronized(this) { syncMode != null }
    }

    fun cancelSync(): CountDownLatch {
        // 0. Canceling background tasks first
        cancelDialogsSync()
        cancelMsgsSync()

        // 1. Stopping primary sync
        return resetSync()
    }

    @Throws(InterruptedException::class)
    fun awaitSyncCancel() {
        // Blocks the calling thread until the LongPoll stop latch reaches zero.
        cancelSync().await()
    }

    private fun cancelDialogsSync() {
        this.dialogsSyncManager.cancelQueued()
    }

    private fun cancelMsgsSync() {
        this.msgsSyncManager.cancelQueued()
    }

    private fun startPrimarySyncFull(cause: String) = synchronized(this) {
        // LongPoll may run this later, so it takes the lock again and re-checks that the mode is
        // still FULL; a switch to LITE or a reset in between keeps account sync from starting.
        val onLongPollInitialSyncSuccess = {
            synchronized(this) {
                if (syncMode == ImBgSyncMode.FULL && environment.config.isAccountSyncEnabled) {
                    accountInfoSyncManager.start(cause)
                }
            }
        }

        // Starting LongPoll sync
        val doOnClearCacheRequested = {
            // Clearing all caches (if needed)
            eventListener.onEvent()
        }
        longPollSyncManager.start(cause, onLongPollInitialSyncSuccess, doOnClearCacheRequested)

        // Trigger on success listener
        if (longPollSyncManager.isSyncing()) {
            onLongPollInitialSyncSuccess()
        }
    }

    private fun startPrimarySyncLite(cause: String) = synchronized(this) {
        val onLongPollInitialSyncSuccess = {
            // Do nothing right now
        }

        // Starting LongPoll sync
        val doOnClearCacheRequested = {
            // Clearing all caches (if needed)
            eventListener.onEvent()
        }
        longPollSyncManager.start(cause, onLongPollInitialSyncSuccess, doOnClearCacheRequested)

        // Cancel all secondary syncing tasks
        accountInfoSyncManager.cancel()
    }

    private fun resetSync(): CountDownLatch = synchronized(this) {
        // Clearing sync-state
        syncMode = null
        syncCause = null

        // Stopping Account Sync
        accountInfoSyncManager.cancel()

        val cd: CountDownLatch

        // Stopping LongPoll
        cd = longPollSyncManager.stop()
        // The state event is posted without waiting on the LongPoll latch.
        environment.postEvent(this, OnBgSyncStateUpdateEvent(ImBgSyncState.DISCONNECTED))

        cd
    }
}
