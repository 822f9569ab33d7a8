/*
 * Bound service that turns start and stop commands from subscribing packages into engine sync
 * calls. Each bind creates a SyncCmdReader that forwards commands to startSync and stopSync, and
 * subscribers maps each package to its last requested mode and cause. The engine runs FULL if any
 * subscriber asked for FULL and LITE otherwise. While the service exists it listens for engine
 * invalidate events and reapplies the combined mode; on destroy it drops all subscribers and stops
 * sync.
 */
package com.vk.im.engine.synchelper

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.vk.im.engine.ImEngine
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.models.sync.ImBgSyncMode
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Запускает и останавливает синхронизацию ImEngine по командам подписанных приложений.
 */
internal class ImEngineSyncService : Service(), SyncCmdHandler {

    /**
     * What one subscriber last asked for; a later start from the same package replaces it.
     */
    private data class SyncInfo(val bgSyncMode: ImBgSyncMode, val cause: SyncStartCause)

    /**
     * Read from the helper on each access, so the helper's init must already have run in this
     * process.
     */
    private val engine: ImEngine
        get() = ImEngineSyncHelper.imEngine

    private val subscribers = mutableMapOf<String, SyncInfo>()
    private var subscription: Disposable? = null

    private var cmdReader: SyncCmdReader? = null

    /**
     * Each bind gets a fresh reader; its binder is what the helper wraps in a SyncCmdWriter.
     */
    override fun onBind(intent: Intent): IBinder {
        val reader = SyncCmdReader(this)
        this.cmdReader = reader
        return reader.binder
    }

    override fun onCreate() {
        super.onCreate()

        // Only invalidate events pass through, and restoreSync runs on the main thread.
        engine.observeEvents()
                .filter { it is OnImEngineInvalidateEvent }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { restoreSync() }
                .also { this.subscription = it }
    }

    override fun onDestroy() {
        super.onDestroy()

        this.cmdReader?.stop()
        this.cmdReader = null

        this.subscription?.dispose()
        this.subscription = null

        // The engine is stopped only if some subscriber was still registered.
        if (subscribers.isNotEmpty()) {
            subscribers.clear()
            stopSync("Service destroyed")
        }
    }

    override fun startSync(pkg: String, bgSyncMode: ImBgSyncMode, cause: SyncStartCause) {
        SyncInfo(bgSyncMode, cause).also {
            subscribers.put(pkg, it)

            // Without credentials the subscriber is still recorded, so a later invalidate event
            // can start sync through restoreSync.
            if (engine.hasCredentials()) {
                restartSync(computeBgSyncMode(), "subscriber added: $pkg=$it, all subscribers: $subscribers")
            }
        }
    }

    override fun stopSync(pkg: String, cause: SyncStopCause) {
        // A package that never subscribed is ignored, since remove returns null.
        subscribers.remove(pkg)?.also {
            if (engine.hasCredentials()) {
                // When the last subscriber leaves, sync stops; otherwise the mode is recomputed,
                // e.g. FULL drops to LITE when the only FULL subscriber leaves.
                if (subscribers.isEmpty()) {
                    stopSync("last subscriber left: $it")
                } else {
                    restartSync(computeBgSyncMode(), "subscriber stopped: $pkg=$it, all subscribers: $subscribers")
                }
            }
        }
    }

    private fun restartSync(bgSyncMode: ImBgSyncMode, reason: String) {
        engine.restartSync(bgSyncMode, reason)
    }

    private fun stopSync(reason: String) {
        engine.stopSyncWithReason(reason)
    }

    /**
     * Example: {self=FULL, companion=LITE} gives FULL, {companion=LITE} gives LITE, and an empty
     * map gives LITE.
     */
    private fun computeBgSyncMode() = subscribers
            .any { it.value.bgSyncMode == ImBgSyncMode.FULL }
            .let { if (it) ImBgSyncMode.FULL else ImBgSyncMode.LITE }

    private fun restoreSync() {
        // With no subscribers, an invalidate event leaves the engine alone.
        if (subscribers.isEmpty()) {
            return
        }
        if (engine.hasCredentials()) {
            restartSync(computeBgSyncMode(), "restore after invalidate (changeConfig), all subscribers: $subscribers")
        } else {
            stopSync("no credentials are provided")
        }
    }
}
