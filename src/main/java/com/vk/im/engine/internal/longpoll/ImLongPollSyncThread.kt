/*
 * Runs the long poll on its own thread until interrupt() is called. run() repeats poll() and turns
 * each failure into a state post and a pause before the next init. A stop sets the volatile
 * stopped flag under the same lock that guards every state post. The InterruptChecker handed to
 * each task throws once that flag is set, so a stop ends the loop even after the thread's
 * interrupt flag was cleared. onStart runs once, after the first init that succeeds; onFinish
 * always runs last, after stopLatch is released.
 */
package com.vk.im.engine.internal.longpoll

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnBgSyncStateUpdateEvent
import com.vk.im.engine.models.ImBgSyncState
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * The long-poll loop of the background sync: starts the long poll (TaskLpInit), then waits for
 * events (TaskLongPollLive) and applies them until it is interrupted. When the server says ts is
 * too old, the missed events are caught up from pts (TaskLongPollHistory); when the key expired,
 * or a request fails, the loop starts over after a pause. Each stage is told (OnBgSyncStateUpdateEvent):
 * connecting before the init, refreshing while the missed events are caught up, connected while it
 * waits for events, disconnected when a request failed.
 */
class ImLongPollSyncThread(
    private val env: ImEnvironment,
    private val cause: String,
    private val onStart: () -> Unit,
    private val onFinish: () -> Unit
) : Thread("im-long-poll") {

    /**
     * Released once, in run()'s finally block, so a thread that stops this one can await it to
     * know that the loop has ended.
     */
    val stopLatch = CountDownLatch(1)

    /**
     * True from a successful init until a failure or the end of the loop; written on this thread
     * and read from others through isSyncing.
     */
    @Volatile
    private var syncing = false

    /**
     * Read and written only by poll() on this thread, so it needs no volatile; it limits onStart
     * to one call per thread.
     */
    private var started = false

    /** Set by the stop ([interrupt]): the thread's own interrupt flag may be cleared on the way (a wait for the storage clears it). */
    @Volatile
    private var stopped = false

    private val interruptChecker = object : InterruptChecker {
        override fun checkInterrupt() {
            if (stopped) throw InterruptedException()
        }
    }

    fun isSyncing(): Boolean = syncing

    override fun run() {
        try {
            while (!stopped) {
                try {
                    poll()
                } catch (e: InterruptedException) {
                    break
                } catch (e: IOException) {
                    // a stop during a request may come as the request's failure
                    if (stopped) break
                    syncing = false
                    postState(ImBgSyncState.DISCONNECTED)
                    // sleep throws InterruptedException when a stop comes during the pause; the
                    // outer catch takes it and the loop ends.
                    sleep(TaskLongPollLive.RETRY_DELAY_MS)
                } catch (e: LongPollFailedException) {
                    // key expired: start over at once
                } catch (e: Exception) {
                    // Unexpected failures follow the request-failure path and are also reported to
                    // the crash logger.
                    syncing = false
                    postState(ImBgSyncState.DISCONNECTED)
                    env.config.crashLogger.logException(e)
                    sleep(TaskLongPollLive.RETRY_DELAY_MS)
                }
            }
        } catch (e: InterruptedException) {
            // stopped while pausing
        } finally {
            syncing = false
            stopLatch.countDown()
            onFinish()
        }
    }

    /** One init and the waits that follow it, until the key expires. */
    private fun poll() {
        postState(ImBgSyncState.CONNECTING)
        val init = TaskLpInit(cause, interruptChecker).loadInit(env)
        // An init without a server or key throws here; run() treats that as an unexpected failure,
        // logs it and retries after the pause.
        var server = init.server!!
        var key = init.key!!
        var ts = init.ts
        var pts = init.pts
        syncing = true
        if (!started) {
            started = true
            // the first sync of this thread went through
            onStart()
        }
        postState(ImBgSyncState.CONNECTED)
        while (true) {
            interruptChecker.checkInterrupt()
            try {
                val live = TaskLongPollLive(cause, interruptChecker).loadLive(env, server, key, ts, MODE)
                ts = live.ts
                // An answer without pts (0 or less) keeps the last one: with pts 100 and an answer
                // carrying 0, 100 stays for a later history catch-up.
                if (live.pts > 0) pts = live.pts
            } catch (e: LongPollFailedException) {
                // Any other code leaves poll(), and run() starts again with a fresh init at once.
                if (e.failed != 1) throw e
                postState(ImBgSyncState.REFRESHING)
                val history = TaskLongPollHistory(cause, interruptChecker).loadHistory(env, pts)
                // The history may omit server and key, and then the ones in use are kept; ts and
                // pts always come from it.
                server = history.server ?: server
                key = history.key ?: key
                ts = history.ts
                pts = history.pts
                postState(ImBgSyncState.CONNECTED)
            }
        }
    }

    /** A stopped loop tells nothing more: the sync's stop has told its end (the stop waits for a state being told). */
    private val stateLock = Any()

    private fun postState(state: ImBgSyncState) = synchronized(stateLock) {
        if (!stopped) env.postEvent(this, OnBgSyncStateUpdateEvent(state))
    }

    override fun interrupt() = synchronized(stateLock) {
        // stopped is set before the thread is interrupted, so code woken by the interrupt, such as
        // the IOException branch in run(), already sees it.
        stopped = true
        super.interrupt()
    }

    /**
     * The flags sum to 2 + 8 + 32 + 128 = 170.
     */
    private companion object {
        /** Attachments (2), extended events (8), pts (32), random_id (128). */
        const val MODE = 2L or 8L or 32L or 128L
    }
}
