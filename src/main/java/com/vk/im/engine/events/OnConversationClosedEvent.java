/*
 * Reports that a conversation was closed, carrying its dialog id and title through getters;
 * changerTag stays null.
 */
package com.vk.im.engine.events;

public final class OnConversationClosedEvent extends Event {
    private final int dialogId;
    private final String title;

    public OnConversationClosedEvent(int dialogId, String title) {
        this.dialogId = dialogId;
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getDialogId() {
        return this.dialogId;
    }
}
