/*
 * Signals without data that the engine was invalidated; changerTag is null.
 */
package com.vk.im.engine.events;

public class OnImEngineInvalidateEvent extends Event {
    @Override
    public String toString() {
        return "OnImEngineInvalidateEvent{}";
    }
}
