/*
 * Declares how the music player's system notification is shown and cleared, built from a media
 * session, the current track and play and suggestion flags. Callers also read the notification id
 * and obtain the platform NotificationManager through this interface.
 */
package com.vk.music.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;

import com.vk.dto.music.MusicTrack;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface MusicNotificationManager {
    int getNotificationId();

    NotificationManager getNotificationManager(Context context);

    /**
     * The result is not returned: the built Notification is handed to onNotificationReady, so
     * callers must continue their work inside that callback.
     */
    void showNotification(Context context,
                          MediaSessionCompat mediaSession,
                          MusicTrack track,
                          boolean play,
                          boolean suggestion,
                          @NonNull Function1<? super Notification, Unit> onNotificationReady);

    void clearNotifications(Context context);
}
