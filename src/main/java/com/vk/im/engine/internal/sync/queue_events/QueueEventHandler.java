/*
 * Routes a queue event by its type: a MoneyRequestUpdateEvent goes to MoneyRequestUpdateHandler
 * together with the environment, and any other object, null included, is ignored.
 */
package com.vk.im.engine.internal.sync.queue_events;

import app.core.queue.events.MoneyRequestUpdateEvent;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.sync.queue_events_processor.handlers.MoneyRequestUpdateHandler;

public final class QueueEventHandler {

    public static final QueueEventHandler INSTANCE = new QueueEventHandler();

    private QueueEventHandler() {
    }

    public final void handle(ImEnvironment imEnvironment, Object event) {
        if (event instanceof MoneyRequestUpdateEvent) {
            MoneyRequestUpdateHandler.INSTANCE.handleUpdate(imEnvironment, (MoneyRequestUpdateEvent) event);
        }
    }
}
