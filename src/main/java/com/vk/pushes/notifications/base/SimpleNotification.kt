/*
 * The base for notifications that subclasses configure through a tag, an id, a log key,
 * dismissibility and a shown-once check. show returns early when hasDisplayed says so. Otherwise
 * it makes sure the channel exists on API 26 and up, builds the notification from info, and posts
 * it under the tag and id. cancel removes whatever is posted under the same pair, so subclasses
 * must keep tag and id stable.
 */
package com.vk.pushes.notifications.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import com.vtosters.lite.R

/**
 * A plain notification of the app: a title (the app's name when the info has none) and a text,
 * posted under the subclass's tag and id, so that showing it again replaces the earlier one.
 */
abstract class SimpleNotification @JvmOverloads constructor(
    protected val context: Context,
    protected val info: NotificationInfo,
    private val contentIntent: PendingIntent? = null,
    private val channelId: String? = null
) {

    /** What the notification says; uniqueKey names the event it tells of. */
    open class NotificationInfo(
        val title: String?,
        val subtitle: String?,
        val text: String?,
        val iconUrl: String?,
        val uniqueKey: String?,
        val url: String?,
        val type: String?,
        val extras: Bundle?
    )

    /**
     * Together with getNotificationId, forms the pair that show posts under and cancel removes.
     */
    protected abstract fun getNotificationTag(): String

    protected abstract fun getNotificationId(): Int

    /**
     * Used only in the debug log line.
     */
    protected abstract fun getLogKey(): String

    /**
     * True lets a tap clear the notification; false makes it ongoing instead, so the user can't
     * swipe it away.
     */
    protected abstract fun isDismissible(): Boolean

    /** True once the notification was shown where it is to be shown once only. */
    protected abstract fun hasDisplayed(): Boolean

    /**
     * Looked up on every use, not kept.
     */
    private val notificationManager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun show() {
        // Checked first, so a shown-once notification touches neither the channel nor the manager
        // again.
        if (hasDisplayed()) return
        val channel = channelId ?: DEFAULT_CHANNEL_ID
        // On API 26 and up a notification on a missing channel is not shown, so the channel is
        // created first, named after the app.
        if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel(channel) == null) {
            notificationManager.createNotificationChannel(
                NotificationChannel(channel, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_menu_music_28)
            .setContentTitle(info.title ?: context.getString(R.string.app_name))
            .setContentText(info.text)
            .setSubText(info.subtitle)
            .setContentIntent(contentIntent)
            .setAutoCancel(isDismissible())
            .setOngoing(!isDismissible())
            .build()
        // The same tag and id replace a notification already shown.
        notificationManager.notify(getNotificationTag(), getNotificationId(), notification)
        Log.d("pushes", "shown " + getLogKey() + " " + info.uniqueKey)
    }

    fun cancel() {
        notificationManager.cancel(getNotificationTag(), getNotificationId())
    }

    companion object {
        const val DEFAULT_CHANNEL_ID = "default"
    }
}
