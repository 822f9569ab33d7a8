/*
 * Run on the bot buttons' queue, the job finds the stored keyboard for the event id, submits
 * BotBtnLoadingUpdateCmd with false for it, then posts a failure event carrying a
 * TimeoutException.
 */
package com.vk.im.engine.internal.jobs.msg

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnBotBtnRequestFailedEvent
import com.vk.im.engine.i.d.BotBtnLoadingUpdateCmd
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.instantjobs.InstantJob
import java.util.concurrent.TimeoutException

/**
 * Gives up waiting for the bot's answer to a pressed button ([eventId]): the loader goes and the
 * failure is announced. The long poll cancels the job when the answer comes.
 */
class BotBtnEventTimeoutJob(val eventId: String) : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) {
        // With no keyboard stored for the event there is no loader to stop, so nothing is
        // submitted or posted.
        val button = environment.storageManager.buttonsStorage.getKeyboard(eventId) ?: return
        environment.submitCommandDirect(this, BotBtnLoadingUpdateCmd(button, false, eventId))
        environment.postEvent(this, OnBotBtnRequestFailedEvent(TimeoutException("no answer to the bot button")))
    }

    override fun getQueueName(environment: ImEnvironment): String = QueueNames.botButtonsUpdateQueue()

    override fun toString() = "BotBtnEventTimeoutJob(eventId=$eventId)"
}
