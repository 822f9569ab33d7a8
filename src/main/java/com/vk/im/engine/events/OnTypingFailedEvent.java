/*
 * Reports a typing failure in one dialog. It exposes the dialog id through getDialogId and passes
 * the changerTag to Event.
 */
package com.vk.im.engine.events;

public final class OnTypingFailedEvent extends Event {
    private final int dialogId;

    public OnTypingFailedEvent(Object changerTag, int dialogId, Throwable error) {
        super(changerTag);
        this.dialogId = dialogId;
    }

    public final int getDialogId() {
        return this.dialogId;
    }

    /**
     * Prints only the dialog id and leaves out changerTag.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnMsgFailedEvent{dialogId=");
        sb.append(this.dialogId);
        sb.append('}');
        return sb.toString();
    }
}
