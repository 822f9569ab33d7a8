/*
 * Turns the result of a cover-image load into a player notification: a loaded bitmap is passed
 * with the session, playback flag, model and track to the notification builder, and the result
 * goes to afterCreation. A missing bitmap starts a placeholder cover load instead. Nothing is
 * built once the notification is destroyed.
 */
package com.vk.music.notification

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat
import com.vk.dto.music.MusicTrack
import com.vk.music.l.ModernMusicTrackModel

internal class MusicPlayerNotificationBitmapCallback(
    private val notification: MusicPlayerNotification,
    private val track: MusicTrack,
    private val context: Context,
    private val afterCreation: (Notification) -> Unit,
    private val mediaSession: MediaSessionCompat,
    private val isContentMode: Boolean,
    private val isPlaying: Boolean,
    private val musicTrackModel: ModernMusicTrackModel
) : (Bitmap?) -> Unit {

    override fun invoke(bitmap: Bitmap?) = onBitmapLoaded(bitmap)

    fun onBitmapLoaded(bitmap: Bitmap?) {
        // A null bitmap triggers a load of the track's default cover, with this object wrapped in
        // DefaultCoverCallback, and returns without building anything.
        if (bitmap == null) {
            val default = notification.getDefaultCoverResId(track)
            notification.loadPlaceholderCover(default, context.resources, DefaultCoverCallback(this))
            return
        }

        if (notification.isDestroyed) {
            return
        }

        // The fourth argument is the inverse of isContentMode.
        afterCreation.invoke(
            notification.createNotification(
                context,
                mediaSession,
                bitmap,
                !isContentMode,
                isPlaying,
                musicTrackModel,
                track
            )
        )
    }
}
