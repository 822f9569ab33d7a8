/*
 * Builds the notification for a running job. It configures a NotificationCompat.Builder, with or
 * without a progress value, and adds details to it. It exposes the notification and progress ids,
 * the maximum progress and the title, and clears the notification.
 */
package com.vk.im.engine.j;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

public interface ImJobNotificationFactory {

    void configure(@NonNull NotificationCompat.Builder builder);
    void configureWithProgress(@NonNull NotificationCompat.Builder builder, int progress);

    void applyDetails(@NonNull NotificationCompat.Builder builder);

    void clearNotification();

    int getProgressId();

    int getNotificationId();

    int getMaxProgress();

    @NonNull
    String getTitle();
}
