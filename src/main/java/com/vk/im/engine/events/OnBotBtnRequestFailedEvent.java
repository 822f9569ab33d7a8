/*
 * Carries the Throwable from a failed bot button request; changerTag stays null.
 */
package com.vk.im.engine.events;

public final class OnBotBtnRequestFailedEvent extends Event {
    private final Throwable error;

    public OnBotBtnRequestFailedEvent(Throwable error) {
        this.error = error;
    }

    public final Throwable getError() {
        return this.error;
    }
}
