/*
 * Finishes a bot-button long-poll event. It cancels that event's timeout jobs, clears the button's
 * loading state, and then passes any callback action to the bot callback handler.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.i.d.BotBtnLoadingUpdateCmd
import com.vk.im.engine.internal.jobs.msg.BotBtnEventTimeoutJob
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.models.x.BotButtonLpEvent

internal class BotButtonLpTask(
        private val env: ImEnvironment,
        private val event: BotButtonLpEvent
) : LongPollTask() {

    /**
     * Returns with no effect when the event has no id or no keyboard is stored for it. In that
     * case the callback action is also not handled. The timeout-job filter matches by eventId, so
     * only jobs for this event are cancelled.
     */
    override fun onSyncStorage(info: LongPollEntityInfo) {
        val eventId = event.eventId ?: return
        val buttons = env.storageManager.buttonsStorage.getKeyboard(eventId) ?: return

        // Отменяем таймаут-джобы этой кнопки
        env.jobManager.cancelWhere { it is BotBtnEventTimeoutJob && it.eventId == eventId }

        // Снимаем лоадер с кнопки
        env.submitCommandDirect(this, BotBtnLoadingUpdateCmd(buttons, false, eventId))

        // Кинем вызов обработчика callback-действия
        event.callbackAction?.let { env.botCallbackHandler.handle(event.botOwnerId, event.dialogId, it) }
    }
}
