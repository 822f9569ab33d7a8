package com.vk.bridges

import android.content.Context
import android.content.Intent
import com.vk.dto.common.VideoFile
import com.vk.music.player.PlayerRequest

/** What the other parts reach of the music player. */
class AudioBridge private constructor() {

    /** Opens the full-screen player. */
    fun createPlayerIntent(context: Context): Intent =
        Intent(PlayerRequest.ACTION_SHOW_PLAYER.action).setPackage(context.packageName)

    fun openPlayer(context: Context) {
        context.startActivity(createPlayerIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Asks the music player to pause (a video with sound starts). */
    fun pauseAudio() = request(PlayerRequest.ACTION_PAUSE)

    /** A video screen opened: the music pauses while it shows. */
    fun onVideoOpened() = pauseAudio()

    /** The video screen closed: the music stays paused until the user plays it again. */
    fun onVideoClosed() {}

    /** Asks the music player to go on after [pauseAudio]. */
    fun resumeAudio() = request(PlayerRequest.ACTION_RESUME)

    private fun request(request: PlayerRequest) {
        val context = com.vk.core.util.AppContextHolder.context
        context.sendBroadcast(Intent(request.action).setPackage(context.packageName))
    }

    /**
     * Runs [action] once the notification channel [channelId] exists (the music channels are made
     * first where the system has channels); the result can be disposed before it runs.
     */
    fun runWithNotificationChannel(channelId: String, action: () -> Unit): io.reactivex.disposables.Disposable {
        val context = com.vk.core.util.AppContextHolder.context
        val channels = com.vk.music.common.Music.Dependencies.musicNotificationChannelController
        return io.reactivex.Completable.fromAction {
            if (!channels.checkChannelExists(context, channelId)) channels.createChannels()
        }.subscribe { action() }
    }

    /** The push that offers the music subscription: a tap opens the app. */
    fun showSubscriptionNotification(context: Context) {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        val notification = androidx.core.app.NotificationCompat.Builder(context, "subscription_push_channel")
            .setSmallIcon(com.vtosters.lite.R.drawable.ic_menu_music_28)
            .setContentTitle(context.getString(com.vtosters.lite.R.string.music_subscription_push_channel_name))
            .setAutoCancel(true)
            .setContentIntent(android.app.PendingIntent.getActivity(context, 0, launch, android.app.PendingIntent.FLAG_IMMUTABLE))
            .build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager).notify(SUBSCRIPTION_NOTIFICATION_ID, notification)
    }

    /** Opens the page of the music video's (first) artist; a video without artists opens nothing. */
    fun openArtist(context: Context, video: VideoFile, ref: String?) {
        val artist = (video as? com.vk.dto.common.MusicVideoFile)?.artists?.firstOrNull() ?: return
        com.vk.navigation.Navigator(com.vk.music.fragment.MusicArtistCatalogFragment::class.java).apply {
            args.putString(com.vk.navigation.NavigatorKeys.ARTIST_ID, artist.id)
            args.putString(com.vk.navigation.NavigatorKeys.REF, ref)
        }.open(context)
    }

    companion object {
        private val instance = AudioBridge()
        private const val SUBSCRIPTION_NOTIFICATION_ID = 1002

        @JvmStatic
        fun getInstance() = instance
    }
}
