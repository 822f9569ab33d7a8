/*
 * Listens for app state changes and tells HeadsetNotificationManager when the app resumes. Each
 * resume is logged under the tag HSNMan, while pauses are ignored.
 */
package com.vk.music.notifications.headset.listeners;

import com.vk.common.AppStateTracker;
import com.vk.music.logger.MusicLogger;
import com.vk.music.notifications.headset.HeadsetNotificationManager;

public final class HeadsetAppResumedListener implements AppStateTracker.AppStateListener {

    @Override
    public void onAppResumed(long timeAgoMs) {
        MusicLogger.d("HSNMan", "onAppResumed");
        // Resumes with no current activity are logged but not forwarded, so the manager is told
        // only when there is an activity to work with.
        if (AppStateTracker.currentActivity() != null) {
            HeadsetNotificationManager.INSTANCE.onAppResumed();
        }
    }

    @Override
    public void onAppStateChanged(long timeAgoMs, boolean inBackground) {
        // Delegates to the interface's default implementation, since Java cannot inherit a Kotlin
        // interface body.
        AppStateTracker.AppStateListener.DefaultImpls.onAppStateChanged(this, timeAgoMs, inBackground);
    }

    @Override
    public void onAppPaused(long timeAgoMs) {
    }
}
