/*
 * Forwards every activity-paused lifecycle event to
 * HeadsetNotificationManager.onHostActivityPaused, after writing a debug log under the tag HSNMan.
 * Any other lifecycle callback is left to the adapter base class.
 */
package com.vk.music.notifications.headset.listeners;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.util.lifecycle.ActivityLifecycleListenerAdapter;

import com.vk.music.logger.MusicLogger;
import com.vk.music.notifications.headset.HeadsetNotificationManager;

public final class HeadsetActivityPausedListener extends ActivityLifecycleListenerAdapter {
    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        MusicLogger.d("HSNMan", "onHostActivityPaused");
        HeadsetNotificationManager.onHostActivityPaused();
    }
}
