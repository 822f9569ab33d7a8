/*
 * Gives in-app notifications heads-up behaviour: a top-anchored window with a fixed theme and
 * added window flags. It marks them with the HEADS_UP type and the REPLACE_ANY_SAME display
 * strategy.
 */
package com.vk.music.notifications.inapp;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public abstract class HeadsUpNotification extends InAppNotification {

    @Override
    public int getThemeRes() {
        return 2131951911;
    }

    @Override
    public int getGravity() {
        return Gravity.TOP;
    }

    @Override
    public void configureWindow(@NonNull Window window) {
        window.addFlags(40);
        // Clearing the dim flag leaves the content behind the banner at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getAttributes().width = -1;
    }

    @NonNull
    @Override
    public DisplayingStrategy getDisplayingStrategy() {
        return DisplayingStrategy.REPLACE_ANY_SAME;
    }

    @NonNull
    @Override
    public NotificationType getNotificationType() {
        return NotificationType.HEADS_UP;
    }
}
