/*
 * Builds the intents that drive the player. Most are explicit intents that carry a PlayerRequest
 * action, target targetClass, and add extras or data for the request. The exceptions are the audio
 * bridge's own player intent and the AudioEffect session intent. Every method is open, so a
 * subclass can change how any intent is built.
 */
package com.vk.music.n

import android.content.Context
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.net.Uri
import com.vk.bridges.AudioBridge
import com.vk.dto.music.MusicTrack
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayerRequest

open class IntentPlayerHelper(private val targetClass: Class<*>) {

    open fun createAudioBridgeIntent(context: Context): Intent =
        AudioBridge.getInstance().createPlayerIntent(context)

    /**
     * Every request intent passes through here: it has no data uri, and its component is built
     * from context and targetClass, so only that class receives it.
     */
    open fun createIntent(context: Context?, action: PlayerRequest): Intent =
        Intent(action.action, null, context, targetClass)

    open fun createLogoutIntent(context: Context): Intent =
        createIntent(context, PlayerRequest.ACTION_LOGOUT)

    open fun createStopIntent(context: Context) =
        createIntent(context, PlayerRequest.ACTION_STOP)

    open fun createResumeIntent(context: Context) =
        createIntent(context, PlayerRequest.ACTION_RESUME)

    open fun createPlayUuidIntent(context: Context?, uuid: String?): Intent =
        createIntent(context, PlayerRequest.ACTION_PLAY_UUID)
            .apply { putExtra("UUID", uuid) }

    open fun createPauseDownloadIntent(context: Context?): Intent =
        createIntent(context, PlayerRequest.ACTION_PAUSE_DOWNLOAD)

    open fun createResumeDownloadIntent(context: Context?): Intent =
        createIntent(context, PlayerRequest.ACTION_RESUME_DOWNLOAD)

    open fun createCancelDownloadsIntent(context: Context?): Intent =
        createIntent(context, PlayerRequest.ACTION_CANCEL_DOWNLOADS)

    /**
     * The mid goes into the intent's data uri via Uri.parse, not into an extra.
     */
    open fun createCancelDownloadIntent(context: Context?, mid: String) =
        createIntent(context, PlayerRequest.ACTION_CANCEL_DOWNLOAD).apply { data = Uri.parse(mid) }

    /**
     * Opens or closes the effect control session for audioSession and tags the content as music;
     * unlike the request intents, this one has no context or component.
     */
    open fun createAudioEffectSessionIntent(
        packageName: String?,
        audioSession: Int,
        open: Boolean
    ): Intent =
        Intent(if (open) AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION else AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION).apply {
            putExtra(AudioEffect.EXTRA_PACKAGE_NAME, packageName)
            putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSession)
            putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC)
        }

    /**
     * An empty mids array selects the remove-all action, and the array is attached under
     * "EXTRA_MID" either way. For example, calling with no mids gives
     * ACTION_REMOVE_ALL_SAVED_TRACK with an empty array.
     */
    open fun createRemoveSavedTracksIntent(context: Context?, vararg mids: String): Intent =
        createIntent(
            context,
            if (mids.isEmpty()) PlayerRequest.ACTION_REMOVE_ALL_SAVED_TRACK else PlayerRequest.ACTION_REMOVE_SAVED_TRACK
        ).apply { putExtra("EXTRA_MID", mids) }

    open fun createResumePauseIntent(context: Context?, resume: Boolean): Intent =
        createIntent(context, PlayerRequest.ACTION_TOGGLE_RESUME_PAUSE)

    /**
     * Wraps the single track in a list and uses the batch path, so both get the same action and
     * extras.
     */
    open fun createDownloadTrackIntent(
        context: Context?,
        track: MusicTrack,
        showNotification: Boolean
    ): Intent =
        createDownloadTracksIntent(context, listOf(track), showNotification)

    open fun createDownloadTracksIntent(
        context: Context?,
        tracks: Collection<MusicTrack>,
        showNotification: Boolean
    ): Intent =
        createIntent(context, PlayerRequest.ACTION_START_DOWNLOAD_TRACKS)
            .apply {
                putExtra("EXTRA_SHOW_NOTIFICATION", showNotification)
                // putParcelableArrayListExtra needs an ArrayList, so an ArrayList is passed as it
                // is and any other collection is copied into one.
                putParcelableArrayListExtra(
                    "EXTRA_TRACKS",
                    if (tracks is ArrayList<MusicTrack>) tracks else ArrayList<MusicTrack>(tracks)
                )
            }

    open fun createNextIntent(context: Context?): Intent =
        createIntent(context, PlayerRequest.ACTION_NEXT)

    open fun createNext15Intent(context: Context): Intent =
        createIntent(context, PlayerRequest.ACTION_NEXT_15)

    open fun createPrevIntent(context: Context): Intent =
        createIntent(context, PlayerRequest.ACTION_PREV)

    open fun createPrev15Intent(context: Context): Intent =
        createIntent(context, PlayerRequest.ACTION_PREV_15)

    open fun createRepeatIntent(context: Context?, mode: LoopMode?): Intent =
        createIntent(context, PlayerRequest.ACTION_TOGGLE_REPEAT)

    open fun createAddCurrentIntent(context: Context, track: MusicTrack?): Intent =
        createIntent(context, PlayerRequest.ACTION_ADD_CURRENT)

    open fun createShuffleIntent(context: Context?, shuffle: Boolean): Intent =
        createIntent(context, PlayerRequest.ACTION_TOGGLE_SHUFFLE)

    /**
     * The speed is sent as a Float extra under "PLAYBACK_SPEED".
     */
    open fun createPlaybackSpeedIntent(context: Context, speed: Float): Intent =
        createIntent(context, PlayerRequest.ACTION_SET_PODCAST_PLAYBACK_SPEED)
            .apply { putExtra("PLAYBACK_SPEED", speed) }
}
