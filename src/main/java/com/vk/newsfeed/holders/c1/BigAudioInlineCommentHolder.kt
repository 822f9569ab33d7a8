/*
 * Adds a play/pause button to the audio inline comment and keeps it in step with a shared
 * PlayerModel. A tap pauses, resumes or starts the comment's tracks, and a fresh start is reported
 * through the post's interaction tracker. The holder receives player events only while its view is
 * attached to a window. onPlayStateChanged flips the playing flag, and bind reapplies that flag to
 * the icon when the holder is reused.
 */
package com.vk.newsfeed.holders.c1

import android.view.View
import android.view.ViewGroup
import com.vk.dto.music.MusicTrack
import com.vk.dto.newsfeed.activities.CommentsActivity
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findView
import com.vk.extensions.isClickLocked
import com.vk.imageloader.view.VKImageView
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerListener
import com.vk.music.player.PlayerMode
import com.vk.music.player.PlayerModel
import com.vk.music.player.PlayerTrack
import com.vk.music.player.TrackInfo
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AudioAttachment
import com.vtosters.lite.auth.VKAuth
import com.vtosters.lite.data.PostInteract

class BigAudioInlineCommentHolder(
    group: ViewGroup,
    private val playerModel: PlayerModel
) : AudioInlineCommentHolder(R.layout.post_inline_comment_post_audio_big, group), PlayerListener, View.OnAttachStateChangeListener {

    /**
     * Last known play state for this comment's tracks; it chooses the icon and decides whether a
     * tap pauses or starts.
     */
    private var playing = false
    private val playButton: VKImageView

    init {
        playButton = itemView.findView(R.id.action_play)
        playButton.setOnClickListener(this)
        itemView.addOnAttachStateChangeListener(this)
    }

    /**
     * Stores the flag and switches the icon to pause while playing, or to play otherwise.
     */
    private fun setPlaying(playing: Boolean) {
        this.playing = playing
        val icon = if (playing) R.drawable.ic_attach_audio_pause_outline_24dp else R.drawable.ic_attach_audio_play_outline_24
        playButton.setImageResource(icon)
    }

    override fun bind(post: Post) {
        super.bind(post)
        // The flag survives rebinding, so the icon is redrawn from it and is not reset.
        setPlaying(playing)
    }

    override fun onClick(v: View) {
        if (v == playButton) {
            if (isClickLocked()) {
                return
            }
            val tracks = audioTracks
            // While one of this comment's tracks plays (the pause icon), a tap pauses it.
            val trackSaved = containsPlayingTrack(tracks)
            if (playing) {
                playerModel.pausePlayback()
            } else {
                val context = parent
                // Neither a resume nor a new start happens unless authorization succeeds.
                if (!VKAuth.ensureAuthorized(context.context)) {
                    return
                }
                // If the player already holds one of these tracks and is not idle, playback
                // resumes where it stopped instead of restarting the queue.
                if (trackSaved && playerModel.getPlayState() !== PlayState.IDLE) {
                    playerModel.resumePlayback()
                    return
                }
                // Playback source depends on the screen the post is shown on
                val refer = if (this.ref?.startsWith("feed") == true) "feed_inline" else if ("discover_full" == this.ref) "discover_inline" else "wall_inline"
                val track = tracks.first()
                val launchContext = MusicPlaybackLaunchContext.fromSource(refer)
                // Starts from the first audio attachment and passes all of the comment's tracks,
                // in attachment order, as the list.
                playerModel.playTracksNext(track, tracks, launchContext)
                val postInteract = this.postInteract
                // Reported only for a fresh start, not for a pause or a resume.
                postInteract?.report(PostInteract.Type.audio_start)
            }
        } else {
            super.onClick(v)
        }
    }

    /**
     * Returns true as soon as the player reports any one track as saved; an empty list gives
     * false.
     */
    private fun containsPlayingTrack(tracks: List<MusicTrack>): Boolean {
        for (track in tracks) {
            if (playerModel.isTrackSaved(track)) {
                return true
            }
        }
        return false
    }

    fun onReset() {}

    override fun onPlaylistUpdated() {}

    override fun onPrepared() {}

    override fun onPlayEnd() {}

    override fun onQueueChanged(queue: List<PlayerTrack>) {}

    override fun onError() {}

    override fun onVolumeChanged(volume: Float) {}

    override fun onProgressChanged(position: Int, duration: Long) {}

    /**
     * Matches on both ownerId and id; a state for another track sets the icon to play, and a null
     * track leaves it unchanged.
     */
    override fun onPlayStateChanged(state: PlayState, playerTrack: TrackInfo?) {
        val trackInfo = playerTrack?.musicTrack ?: return
        val tracks = audioTracks
        if (tracks.firstOrNull { trackInfo.ownerId == it.ownerId && trackInfo.id == it.id } != null) {
            setPlaying(state === PlayState.PLAYING)
        } else {
            setPlaying(false)
        }
    }

    override fun onModeChanged(playerMode: PlayerMode) {}

    override fun onTrackChanged(trackInfo: TrackInfo?) {}

    override fun onTrackPrepared(track: TrackInfo?) {}

    override fun onTitleChanged(title: String?) {}

    /**
     * Subscribing on attach and unsubscribing on detach means holders whose views are off screen
     * get no player events.
     */
    override fun onViewAttachedToWindow(v: View) {
        playerModel.addListenerAndNotify(this, true)
    }

    override fun onViewDetachedFromWindow(v: View) {
        playerModel.removeListener(this)
    }

    /**
     * Collects the musicTrack of each audio attachment in attachment order; the list is empty when
     * there is no comments activity or no comment at commentIndex.
     */
    val audioTracks: List<MusicTrack>
        get() {
            val tracks = ArrayList<MusicTrack>(2)
            val activity = (item as Post).activity as? CommentsActivity
            val attachments = activity?.comments?.getOrNull(commentIndex)?.attachments
            if (attachments != null) {
                for (i in attachments.indices) {
                    val attachment = attachments[i]
                    if (attachment is AudioAttachment) {
                        val track = attachment.musicTrack
                        tracks.add(track)
                    }
                }
            }
            return tracks
        }
}
