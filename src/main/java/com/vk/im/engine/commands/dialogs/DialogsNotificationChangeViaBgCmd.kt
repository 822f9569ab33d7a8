/*
 * Changes a dialog's notification settings: the Builder gathers the values, and onExecute writes
 * the local push settings, posts an update tagged with the command itself, and only then submits
 * the server call. Storage keeps an absolute time, while the server gets a duration computed when
 * the background call runs.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.conversations.PushSettings

/**
 * Turns a dialog's notifications on or off (off until [disabledUntil]; -1: for good) and their sound:
 * the local push settings change at once, the server (account.setSilenceMode) is told in the
 * background.
 */
class DialogsNotificationChangeViaBgCmd private constructor(
    private val dialogId: Int,
    private val enabled: Boolean,
    private val disabledUntil: Long,
    private val useSound: Boolean
) : BaseImEngineCmd<Unit>() {

    /**
     * Defaults: dialog 0, notifications on, no off time, sound on.
     */
    class Builder {
        private var dialogId = 0
        private var enabled = true
        private var disabledUntil = 0L
        private var useSound = true

        fun setDialogId(dialogId: Int) = apply { this.dialogId = dialogId }

        fun setNotifications(enabled: Boolean, disabledUntil: Long) = apply {
            this.enabled = enabled
            this.disabledUntil = disabledUntil
        }

        fun setUseSound(useSound: Boolean) = apply { this.useSound = useSound }

        fun build() = DialogsNotificationChangeViaBgCmd(dialogId, enabled, disabledUntil, useSound)
    }

    override fun onExecute(env: ImEnvironment) {
        // An enabled dialog stores 0, whatever disabledUntil was given.
        val until = if (enabled) 0L else disabledUntil
        env.storageManager.dialogsStorage.entryStorageManager.setPushSettingsLocal(dialogId, PushSettings(useSound, until))
        env.postEvent(this, OnDialogUpdateEvent(this, env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE))))
        // For time: disabledUntil 90 500 ms after now gives 90, a time already past gives max(1,
        // negative) = 1, -1 stays -1, and enabled gives 0. env.currentTime is read when the
        // background call runs, not when the local write happened.
        env.apiManager.submit(object : com.vk.api.sdk.internal.ApiCommand<Unit>() {
            override fun onExecute(manager: com.vk.api.sdk.VKApiManager) = manager.execute(MethodCall.Builder()
                .method("account.setSilenceMode")
                .args("peer_id", dialogId)
                // the API takes how long they stay off, in seconds
                .args("time", if (enabled) 0 else if (disabledUntil < 0) -1 else maxOf(1L, (disabledUntil - env.currentTime) / 1000))
                .args("sound", if (useSound) 1 else 0)
                .build())
        })
    }

    override fun equals(other: Any?) = other is DialogsNotificationChangeViaBgCmd && other.dialogId == dialogId &&
        other.enabled == enabled && other.disabledUntil == disabledUntil && other.useSound == useSound

    override fun hashCode() = dialogId

    override fun toString() = "DialogsNotificationChangeViaBgCmd(dialogId=$dialogId, enabled=$enabled)"
}
