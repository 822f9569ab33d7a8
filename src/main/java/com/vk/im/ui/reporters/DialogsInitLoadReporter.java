/*
 * Singleton that times two dialog-list loads, one from cache and one called actual. Each has a
 * mark method that stores SystemClock.uptimeMillis and a report method that sends the elapsed
 * milliseconds to VkTracker under its own event name.
 */
package com.vk.im.ui.reporters;

import android.os.SystemClock;

import com.vk.metrics.eventtracking.Event;
import com.vk.metrics.eventtracking.VkTracker;

public final class DialogsInitLoadReporter
{
    private static long actualStartTime;
    /**
     * Volatile, so a mark written on one thread is seen by a report on another.
     */
    private static volatile long cacheStartTime;
    public static final DialogsInitLoadReporter INSTANCE = new DialogsInitLoadReporter();

    private DialogsInitLoadReporter()
    {
    }

    public final void markCacheStart()
    {
        cacheStartTime = SystemClock.uptimeMillis();
    }

    public final void reportCacheLoad()
    {
        long currentTime = SystemClock.uptimeMillis();
        long start = cacheStartTime;
        VkTracker tracker = VkTracker.INSTANCE;
        Event.Builder builder = Event.builder();
        builder.setName("CRUCIAL.IM.DIALOGS_INIT_LOAD_BY_CACHE");
        // For a mark at 10000 and a report at 10350 the duration is 350; without a prior mark the
        // start is 0, so the duration is the whole uptime.
        builder.put("duration", Long.valueOf(currentTime - start));
        tracker.track(builder.build());
    }

    public final void markActualStart()
    {
        actualStartTime = SystemClock.uptimeMillis();
    }

    public final void reportActualLoad()
    {
        long currentTime = SystemClock.uptimeMillis();
        long start = actualStartTime;
        VkTracker tracker = VkTracker.INSTANCE;
        Event.Builder builder = Event.builder();
        builder.setName("CRUCIAL.IM.DIALOGS_INIT_LOAD_BY_ACTUAL");
        builder.put("duration", Long.valueOf(currentTime - start));
        tracker.track(builder.build());
    }
}
