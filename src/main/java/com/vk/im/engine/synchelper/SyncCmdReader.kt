/*
 * Receives commands through a Messenger whose handler runs on the main looper, so the reads and
 * the calls into the SyncCmdHandler happen on the main thread, in order of arrival. Once stop is
 * called, later messages are ignored.
 */
package com.vk.im.engine.synchelper

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.vk.im.engine.models.sync.ImBgSyncMode

/**
 * The service side of [SyncCmdWriter]: reads the start and stop commands from the bundles sent to
 * [binder] and hands them to [handler] on the main thread. Commands it cannot read are dropped.
 */
internal class SyncCmdReader(private val handler: SyncCmdHandler) {

    /**
     * Volatile because stop may be called from another thread while the main-thread handler reads
     * the flag.
     */
    @Volatile
    private var stopped = false

    private val messenger = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (!stopped) read(msg)
        }
    })

    val binder get() = messenger.binder

    fun stop() {
        stopped = true
    }

    private fun read(msg: Message) {
        val data = msg.data ?: return
        // Only version 1 is read; any other version, or a missing key that getInt reads as 0,
        // drops the command.
        if (data.getInt("cmd_version") != 1) return
        val sender = data.getString("args_sender_package_name") ?: return
        // An unknown or missing command name matches no branch, so nothing happens.
        when (data.getString("cmd_name")) {
            "start_sync" -> {
                // A missing or unknown mode drops the command, as does an unknown cause on the
                // next line.
                val mode = ImBgSyncMode.fromId(data.getString("args_sync_mode") ?: return) ?: return
                val cause = SyncStartCause.fromId(data.getString("args_cause")) ?: return
                handler.startSync(sender, mode, cause)
            }
            "stop_sync" -> {
                val cause = SyncStopCause.fromId(data.getString("args_cause")) ?: return
                handler.stopSync(sender, cause)
            }
        }
    }
}
