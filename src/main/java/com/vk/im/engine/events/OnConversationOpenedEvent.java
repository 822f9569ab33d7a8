/*
 * Reports that a conversation was opened and exposes its dialog id; changerTag stays null.
 */
package com.vk.im.engine.events;

public final class OnConversationOpenedEvent extends Event {
    private final int dialogId;

    public OnConversationOpenedEvent(int dialogId, String title) {
        this.dialogId = dialogId;
    }

    public final int getDialogId() {
        return this.dialogId;
    }
}
