/*
 * Reports how many messages the message storage holds as a tracking event. Each call queries the
 * current count, then sends an event named CRUCIAL.IM.MSG_COUNT with a count parameter and log
 * type ONCE_PER_DAY through the tracker from the environment's config.
 */
package com.vk.im.engine.reporters;

import com.vk.im.engine.ImEnvironment;
import com.vk.metrics.eventtracking.Event;
import com.vk.metrics.eventtracking.Tracker;

public final class StartupReporter {
    public static final StartupReporter instance = new StartupReporter();

    private StartupReporter() {
    }

    public final void reportMsgCount(ImEnvironment environment) {
        Tracker tracker = environment.getConfig().getTracker();
        int msgCount = environment.getStorageManager().getMsgsStorage().getCount();

        Event.Builder event = Event.Companion.builder();
        event.setName("CRUCIAL.IM.MSG_COUNT");
        event.addParam("count", msgCount);
        event.setLogType(Event.LogType.ONCE_PER_DAY);

        tracker.track(event.build());
    }
}
