/*
 * Creates and removes the music feature's three notification channels, acting only on systems
 * where OsUtil reports Oreo or later. createChannels and deleteChannels pass fixed channel IDs to
 * private helpers. Those helpers read the application context from AppContextHolder and check
 * existence through the system NotificationManager. They create a channel only when it is absent
 * and delete it only when it is present, so repeating either call changes nothing after the first.
 */
package com.vk.music.notification

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import androidx.annotation.StringRes

import com.vk.core.util.AppContextHolder
import com.vk.core.util.OsUtil
import com.vk.music.R

class MusicNotificationChannelControllerProvider : MusicNotificationChannelController {

    private fun getNotificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Marked for API 26 because getNotificationChannel exists only from that level; the helpers in
     * this class check isNotificationChannelSupported before calling it.
     */
    @TargetApi(26)
    override fun checkChannelExists(context: Context, channelID: String): Boolean {
        return getNotificationManager(context).getNotificationChannel(channelID) != null
    }

    private fun deleteChannel(channelID: String) {
        val context = AppContextHolder.context
        if (isNotificationChannelSupported()) {
            if (checkChannelExists(context, channelID)) {
                getNotificationManager(context).deleteNotificationChannel(channelID)
            }
        }
    }

    private fun createChannel(channelId: String, @StringRes channelName: Int) {
        val context = AppContextHolder.context
        if (isNotificationChannelSupported()) {
            if (!checkChannelExists(context, channelId)) {
                val name = context.getString(channelName)
                // Low importance, with badge, vibration and lights switched off, keeps these
                // channels quiet, and public lockscreen visibility lets their notifications show
                // in full on the lock screen.
                val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW)
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                channel.setShowBadge(false)
                channel.enableVibration(false)
                channel.enableLights(false)
                getNotificationManager(context).createNotificationChannel(channel)
            }
        }
    }

    override fun createChannels() {
        createChannel("audio_playback_channel", R.string.music_channel_name)
        createChannel("remaining_background_time", R.string.music_remaining_background_time)
        createChannel("subscription_push_channel", R.string.music_subscription_push_channel_name)

    }

    override fun deleteChannels() {
        deleteChannel("audio_playback_channel")
        deleteChannel("remaining_background_time")
        deleteChannel("subscription_push_channel")
    }

    fun isNotificationChannelSupported(): Boolean {
        return OsUtil.isAtLeastOreo();
    }

}
