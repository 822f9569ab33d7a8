/*
 * One low-importance channel, id instant_jobs, used by InstantJobNotifier. Both functions do
 * nothing below Android O, where channels do not exist.
 */
package com.vk.instantjobs.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** The notification channel of the jobs' progress notifications. */
object NotificationUtils {

    const val CHANNEL_ID = "instant_jobs"

    /** Drops the channel left from an earlier run; [ensureChannel] makes it again when needed. */
    fun deleteChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager(context).deleteNotificationChannel(CHANNEL_ID)
        }
    }

    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so this can run before every
            // notification, including after deleteChannel.
            getManager(context).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Background tasks", NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    private fun getManager(context: Context) =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
