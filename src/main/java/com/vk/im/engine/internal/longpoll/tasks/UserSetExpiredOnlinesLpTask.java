/*
 * Resets stored user onlines: it invalidates the cache, and on info load either sets onlines for
 * the loaded platform dialog ids with a one-hour cutoff or expires stored onlines when no such map
 * was loaded. The first onMissed call also requests friends' onlines.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.longpoll.LongPollChanges;
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo;
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed;
import com.vk.im.engine.internal.longpoll.LongPollTask;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class UserSetExpiredOnlinesLpTask extends LongPollTask {
    private final ImEnvironment env;
    /**
     * Starts true and is cleared by the first onMissed call on this instance.
     */
    private boolean needsReset;

    public UserSetExpiredOnlinesLpTask(ImEnvironment env) {
        this.env = env;
        needsReset = true;
    }

    @Override
    protected void onChanges(LongPollChanges changes) {
        changes.setCacheInvalidated(true);
    }

    @Override
    protected void onInfoLoaded(LongPollEntityInfo info) {
        Map platformDialogIds = info.platformDialogIds;
        // The cutoff uses this single time reading, while the two other setOnlines arguments read
        // the current time again.
        long startTimeMs = env.getCurrentTime();
        // Example: with the current time at 7,200,000 ms, the cutoff is 7,200,000 - 3,600,000 = 3,600,000
        // ms.
        long timeoutMs = TimeUnit.HOURS.toMillis(1L);
        if (platformDialogIds != null) {
            // Onlines older than one hour are treated as expired
            env.getStorageManager().getUsersStorage().setOnlines(
                    platformDialogIds,
                    env.getCurrentTime(),
                    env.getCurrentTime(),
                    startTimeMs - timeoutMs);
        } else {
            // A null platformDialogIds map falls back to expiring onlines without any per-dialog
            // data.
            env.getStorageManager().getUsersStorage().expireOnlines();
        }
    }

    @Override
    protected void onMissed(LongPollEntityInfo info, LongPollEntityMissed missed) {
        missed.friendsOnlines = needsReset;
        needsReset = false; // only need to reset single time, next time it will be false
    }
}
