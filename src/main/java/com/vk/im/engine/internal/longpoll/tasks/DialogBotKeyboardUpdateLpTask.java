/*
 * Applies a bot keyboard update for one dialog once long-poll entity info has loaded, writing the
 * keyboard from the loaded dialog into dialog entry storage. If the loaded info lacks that dialog,
 * onMissed adds its id to the missed conversation dialogs.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo;
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed;
import com.vk.im.engine.internal.longpoll.LongPollTask;
import com.vk.im.engine.models.conversations.BotKeyboard;
import com.vk.im.engine.models.dialogs.DialogApiModel;

public final class DialogBotKeyboardUpdateLpTask extends LongPollTask {
    private final ImEnvironment env;
    private final int dialogId;

    public DialogBotKeyboardUpdateLpTask(ImEnvironment env, int dialogId) {
        this.env = env;
        this.dialogId = dialogId;
    }

    @Override
    protected void onInfoLoaded(LongPollEntityInfo info) {
        DialogApiModel model = info.dialogs.get(dialogId);
        // A missing dialog or one without a keyboard leaves the stored keyboard untouched.
        BotKeyboard keyboard = model != null ? model.getKeyboard() : null;
        if (keyboard != null) {
            env.getStorageManager().getDialogsStorage().getEntryStorageManager().setKeyboard(dialogId, keyboard, true);
        }
    }

    @Override
    protected void onMissed(LongPollEntityInfo info, LongPollEntityMissed missed) {
        // indexOfKey returns a negative value when the id is absent from the loaded dialogs.
        boolean hasDialog = info.dialogs.indexOfKey(dialogId) >= 0;
        if (!hasDialog) {
            missed.conversationDialogIds.add(dialogId);
        }
    }
}
