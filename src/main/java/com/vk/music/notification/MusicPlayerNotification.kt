/*
 * Builds a media-style notification for one track once its cover is ready. The constructor starts
 * the cover load, and a bitmap callback receives the result and makes the notification for
 * afterCreation through createNotification. A missing cover address or a failed load hands that
 * callback null. release stops a load that is still running and sets isDestroyed, which callers
 * can check. Every button sends a service intent from the player intent helper, each with its own
 * request code.
 */
package com.vk.music.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.vk.bridges.AudioBridge
import com.vk.dto.music.MusicTrack
import com.vk.imageloader.VKImageLoader
import com.vk.music.l.ModernMusicTrackModel
import com.vk.music.n.IntentPlayerHelper
import com.vtosters.lite.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The player's notification for [track]: its cover (loaded, or the default cover where it has
 * none), title and artist, and the previous / play-pause / next buttons that send the player's
 * requests; a tap opens the full-screen player. Made once the cover is there, then handed to
 * [afterCreation].
 */
class MusicPlayerNotification(
    context: Context,
    private val channelId: String,
    private val fallbackChannelId: String,
    mediaSession: MediaSessionCompat,
    track: MusicTrack,
    isContentMode: Boolean,
    isPlaying: Boolean,
    trackModel: ModernMusicTrackModel,
    private val intentPlayerHelper: IntentPlayerHelper,
    afterCreation: (Notification) -> Unit
) {
    /**
     * Anyone can read this, but only release sets it.
     */
    var isDestroyed = false
        private set

    private var coverLoad: Disposable? = null

    init {
        val callback = MusicPlayerNotificationBitmapCallback(this, track, context, afterCreation, mediaSession, isContentMode, isPlaying, trackModel)
        val url = track.getCoverUrl(COVER_SIZE_PX)
        // Without a cover address the callback runs at once, before the constructor returns.
        if (url == null) {
            callback.onBitmapLoaded(null)
        } else {
            coverLoad = VKImageLoader.loadBitmap(Uri.parse(url)).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onBitmapLoaded(it) }, { callback.onBitmapLoaded(null) })
        }
    }

    @DrawableRes
    fun getDefaultCoverResId(track: MusicTrack): Int =
        if (track.isPodcast) R.drawable.ic_podcast_placeholder_48 else R.drawable.ic_song_placeholder_48

    /** Draws the default cover [resId] and hands it to [callback]. */
    internal fun loadPlaceholderCover(@DrawableRes resId: Int, resources: Resources, callback: DefaultCoverCallback) {
        val drawable = androidx.core.content.res.ResourcesCompat.getDrawable(resources, resId, null)
        // A resource that can't be decoded as a bitmap is drawn instead onto a square of
        // COVER_SIZE_PX / 4 = 128 pixels. If neither works, the callback gets null.
        val bitmap = BitmapFactory.decodeResource(resources, resId) ?: drawable?.let {
            val size = (COVER_SIZE_PX / 4)
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { b ->
                val canvas = android.graphics.Canvas(b)
                it.setBounds(0, 0, size, size)
                it.draw(canvas)
            }
        }
        callback.onCoverLoaded(bitmap)
    }

    fun createNotification(
        context: Context,
        mediaSession: MediaSessionCompat,
        cover: Bitmap?,
        showActions: Boolean,
        isPlaying: Boolean,
        trackModel: ModernMusicTrackModel,
        track: MusicTrack
    ): Notification {
        // Notification channels exist from Android O, so channelId is used only there.
        val builder = NotificationCompat.Builder(context, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) channelId else fallbackChannelId)
            .setSmallIcon(R.drawable.ic_menu_music_28)
            .setContentTitle(track.title)
            .setContentText(track.artist)
            .setLargeIcon(cover)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setOngoing(isPlaying)
            .setContentIntent(PendingIntent.getActivity(context, 0,
                AudioBridge.getInstance().createPlayerIntent(context), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .setDeleteIntent(service(context, 4, intentPlayerHelper.createStopIntent(context)))
        // Distinct request codes 1 to 4 keep the system from treating these service PendingIntents
        // as one when their intents match.
        if (showActions) {
            builder.addAction(R.drawable.vk_icon_skip_previous_48, context.getString(R.string.music_talkback_prev),
                service(context, 1, intentPlayerHelper.createPrevIntent(context)))
            // The middle button shows pause while playing and play otherwise, and its intent is
            // given the opposite of isPlaying.
            builder.addAction(if (isPlaying) R.drawable.vk_icon_pause_48 else R.drawable.vk_icon_play_48,
                context.getString(if (isPlaying) R.string.music_talkback_pause else R.string.music_talkback_play),
                service(context, 2, intentPlayerHelper.createResumePauseIntent(context, !isPlaying)))
            builder.addAction(R.drawable.vk_icon_skip_next_48, context.getString(R.string.music_talkback_next),
                service(context, 3, intentPlayerHelper.createNextIntent(context)))
            // Indices 0, 1 and 2 are the three actions in the order they were added, so all of
            // them show in the compact view.
            builder.setStyle(MediaStyle().setMediaSession(mediaSession.sessionToken).setShowActionsInCompactView(0, 1, 2))
        } else {
            // Without actions, the style still links the notification to the media session.
            builder.setStyle(MediaStyle().setMediaSession(mediaSession.sessionToken))
        }
        return builder.build()
    }

    /** No more notification is made; a cover still loading is dropped. */
    fun release() {
        // Once set, isDestroyed stays true; nothing here resets it.
        isDestroyed = true
        coverLoad?.dispose()
    }

    private fun service(context: Context, code: Int, intent: android.content.Intent): PendingIntent =
        PendingIntent.getService(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    private companion object {
        const val COVER_SIZE_PX = 512
    }
}

/** Takes the default cover to the notification when the track's own cover is missing. */
internal class DefaultCoverCallback(private val callback: MusicPlayerNotificationBitmapCallback) {
    fun onCoverLoaded(bitmap: Bitmap?) {
        // Only a drawn cover reaches the bitmap callback; a null bitmap goes no further.
        if (bitmap != null) callback.onBitmapLoaded(bitmap)
    }
}
