/*
 * Singleton long-poll task that overrides no hooks, so it runs entirely on the base class
 * behavior.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.internal.longpoll.LongPollTask;

public final class CallsLpTask extends LongPollTask {
    public static final CallsLpTask INSTANCE = new CallsLpTask();

    private CallsLpTask() {
    }
}
