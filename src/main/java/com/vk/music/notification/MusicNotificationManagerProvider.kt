/*
 * Owns the music player notification posted under one fixed ID. showNotification drops the
 * previous MusicPlayerNotification and its pending channel request, then asks AudioBridge to build
 * a new one once "audio_playback_channel" is available. clearNotifications tears down the same
 * state and cancels the posted notification by ID. Subscription pushes go through the same
 * channel-gated AudioBridge path, but on their own channel.
 */
package com.vk.music.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.support.v4.media.session.MediaSessionCompat

import com.vk.bridges.AudioBridge
import com.vk.dto.music.MusicTrack
import com.vk.music.l.ModernMusicTrackModel
import com.vk.music.n.IntentPlayerHelper

import io.reactivex.disposables.Disposable

class MusicNotificationManagerProvider(
        private val id: Int,
        private val channelId: String,
        private val intentPlayerHelper: IntentPlayerHelper,
        private val trackModel: ModernMusicTrackModel
) : MusicNotificationManager {

    private var playerNotification: MusicPlayerNotification? = null
    private var playbackDisposable: Disposable? = null

    override fun getNotificationId(): Int = id

    fun showSubscriptionNotification(context: Context) {
        AudioBridge.getInstance().runWithNotificationChannel("subscription_push_channel") {
            AudioBridge.getInstance().showSubscriptionNotification(context)
        }
    }

     override fun showNotification(
             context: Context, mediaSessionCompat: MediaSessionCompat,
             track: MusicTrack, isPlaying: Boolean, isContentMode: Boolean, afterCreation: (Notification) -> Unit
    ) {
        // The old notification is released and the earlier channel request is disposed before a
        // new request replaces both references.
        playerNotification?.release()
        playbackDisposable?.dispose()
        playbackDisposable = AudioBridge.getInstance().runWithNotificationChannel("audio_playback_channel") {
            // The notification is built only inside the callback, so playerNotification keeps its
            // previous value until the callback runs; both the literal channel name and the
            // constructor's channelId are passed.
            playerNotification = MusicPlayerNotification(context, "audio_playback_channel", getChannelId(), mediaSessionCompat,
                    track, isContentMode, isPlaying, trackModel, intentPlayerHelper, afterCreation)
        }
    }

    override fun clearNotifications(context: Context) {
        playerNotification?.release()
        playerNotification = null
        playbackDisposable?.dispose()
        getNotificationManager(context).cancel(id)
    }

    override fun getNotificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun getChannelId(): String {
        return channelId
    }
}
