/*
 * Reports detected history corruption. It keeps its own CauseProducer field, separate from the
 * cause that Event stores through setCause. toString returns a fixed name with no fields.
 */
package com.vk.im.engine.events;

import com.vk.im.engine.internal.causation.CauseProducer;

public final class OnHistoryCorruptionDetectedEvent extends Event {
    private final CauseProducer causeProducer;

    public OnHistoryCorruptionDetectedEvent(CauseProducer causeProducer) {
        this.causeProducer = causeProducer;
    }

    public final CauseProducer getCauseProducer() {
        return this.causeProducer;
    }

    @Override
    public String toString() {
        return "OnHistoryCorruptionDetectedEvent";
    }
}
