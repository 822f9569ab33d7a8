/*
 * Fills in the notification shown while contacts sync and hands out the one fixed id that goes
 * with it.
 */
package com.vk.im.engine.internal.j

import android.content.Context
import androidx.core.app.NotificationCompat
import com.vk.im.engine.R

/** The notifications that the engine's jobs show while they run and the app is out of sight. */
class JobsNotificationFactory(private val context: Context) {

    fun setupContactsSyncNotification(builder: NotificationCompat.Builder) {
        // A max and progress of 0 with indeterminate set show a moving bar with no amount.
        builder.setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(context.getString(R.string.vkim_contacts_syncing))
            .setProgress(0, 0, true)
    }

    fun contactsSyncNotificationId(): Int = CONTACTS_SYNC_NOTIFICATION_ID

    private companion object {
        const val CONTACTS_SYNC_NOTIFICATION_ID = 0x1c0175
    }
}
