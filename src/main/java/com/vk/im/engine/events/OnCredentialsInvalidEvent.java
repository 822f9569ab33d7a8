/*
 * Signals without data that credentials became invalid; changerTag is null.
 */
package com.vk.im.engine.events;

public final class OnCredentialsInvalidEvent extends Event {
    @Override
    public String toString() {
        return "OnCredentialsInvalidEvent{}";
    }
}
