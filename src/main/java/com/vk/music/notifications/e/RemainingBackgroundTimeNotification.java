/*
 * Defines a dismissible system notification with fixed values for its tag, id and log key.
 * SimpleNotification reads those values through the overridden getters. The nested Builder
 * supplies the base NotificationInfo, keyed by a caller-supplied unique key.
 */
package com.vk.music.notifications.e;

import android.content.Context;

import androidx.annotation.NonNull;

import com.vk.pushes.notifications.base.SimpleNotification;

public final class RemainingBackgroundTimeNotification extends SimpleNotification {

    /**
     * The id and tag are constants, so every instance reports the same pair to the base class.
     */
    private final int notificationId = 2;

    private final String notificationTag = "remaining_background_time";
    private final String logKey = "music_remaining_background_time";
    private final boolean isDismissible = true;
    private boolean hasDisplayed;

    @Override
    protected String getNotificationTag() {
        return notificationTag;
    }

    @Override
    protected int getNotificationId() {
        return notificationId;
    }

    @Override
    protected String getLogKey() {
        return logKey;
    }

    @Override
    protected boolean isDismissible() {
        return isDismissible;
    }

    @Override
    protected boolean hasDisplayed() {
        return hasDisplayed;
    }

    public RemainingBackgroundTimeNotification(@NonNull Context context,
                                               @NonNull SimpleNotification.NotificationInfo builder) {
        // The content intent and channel are left to their defaults.
        super(context, builder);
    }

    /**
     * Fills the base info with a fixed text and the caller's uniqueKey, leaving the other six
     * constructor arguments null.
     */
    public static final class Builder extends SimpleNotification.NotificationInfo {
        public Builder(@NonNull String uniqueKey) {
            super(null, null, "Remaining background time", null, uniqueKey, null, null, null);
        }
    }
}
