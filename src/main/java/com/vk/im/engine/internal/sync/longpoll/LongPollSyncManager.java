/*
 * Owns at most one long-poll sync thread, guarded by the instance lock. start launches it at
 * minimum priority with the cause and the start and finish callbacks, isSyncing asks the thread,
 * and stop interrupts it and returns a latch the caller can wait on. stop empties the slot, so a
 * later start creates a new thread.
 */
package com.vk.im.engine.internal.sync.longpoll;

import androidx.annotation.GuardedBy;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.longpoll.ImLongPollSyncThread;

import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LongPollSyncManager {

    private final ImEnvironment environment;
    @GuardedBy("this")
    private ImLongPollSyncThread syncThread;

    public LongPollSyncManager(ImEnvironment imEnvironment) {
        this.environment = imEnvironment;
    }

    public final void start(String cause, Function0<Unit> onStart, Function0<Unit> onFinish) {
        synchronized (this) {
            if (this.syncThread == null) {
                ImLongPollSyncThread imLongPollSyncThread = new ImLongPollSyncThread(this.environment, cause, onStart, onFinish);
                imLongPollSyncThread.setPriority(Thread.MIN_PRIORITY);
                imLongPollSyncThread.start();
                this.syncThread = imLongPollSyncThread;
            }
        }
    }

    /**
     * With no thread running this reports false without asking anything.
     */
    public final boolean isSyncing() {
        boolean syncing;
        synchronized (this) {
            if (this.syncThread != null) {
                syncing = this.syncThread.isSyncing();
            } else {
                syncing = false;
            }
        }
        return syncing;
    }

    public final CountDownLatch stop() {
        CountDownLatch countDownLatch;
        synchronized (this) {
            // When there is no thread or it gives no stop latch, a latch with count zero is
            // returned so that await returns at once.
            if (this.syncThread == null || (countDownLatch = this.syncThread.getStopLatch()) == null) {
                countDownLatch = new CountDownLatch(0);
            }
            if (this.syncThread != null) {
                this.syncThread.interrupt();
            }
            this.syncThread = null;
        }
        return countDownLatch;
    }
}
