/*
 * Builds the bar's views once in the constructor and wires each tap to Callback. The owner then
 * pushes state in through the setters. Two setters also leave state behind for the taps:
 * setIsPlaying picks whether the play button sends onPauseClick or onPlayClick, and setSpeed picks
 * which speed the speed button asks for. Nothing here plays audio or keeps time; title, length and
 * progress only show what they are given.
 */
package com.vk.im.ui.components.audio_msg_player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.MainThread
import com.vk.audiomsg.player.Speed
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.themes.DialogThemeBinder

/**
 * The voice-message player's bar over the chat: the track's title and length, play or pause, the
 * speed (a tap goes to the next), how far it has played (indeterminate while it loads) and close.
 * A tap on the title asks for the track's message.
 */
@MainThread
class AudioMsgPlayerVc(
    inflater: LayoutInflater,
    parent: ViewGroup,
    slot: ViewStub?,
    themeBinder: DialogThemeBinder,
    private val callback: Callback
) {
    interface Callback {
        fun onPauseClick()
        fun onPlayClick()
        fun onSpeedSelect(speed: Speed)
        fun onTrackClick()
        fun close()
    }

    /**
     * With a ViewStub the layout takes the stub's place in its parent, so its resource must be set
     * before inflate(). Without one the view is inflated detached from parent, and the caller must
     * add getRootView() itself.
     */
    private val rootView: View = if (slot != null) {
        slot.layoutResource = R.layout.vkim_audio_msg_player
        slot.inflate()
    } else {
        inflater.inflate(R.layout.vkim_audio_msg_player, parent, false)
    }
    private val context = rootView.context
    private val titleView: TextView = rootView.findViewById(R.id.vkim_audio_msg_player_title)
    private val durationView: TextView = rootView.findViewById(R.id.vkim_audio_msg_player_duration)
    private val playView: TextView = rootView.findViewById(R.id.vkim_audio_msg_player_play)
    private val speedView: TextView = rootView.findViewById(R.id.vkim_audio_msg_player_speed)
    private val progressView: ProgressBar = rootView.findViewById(R.id.vkim_audio_msg_player_progress)
    private val closeView: View = rootView.findViewById(R.id.vkim_audio_msg_player_close)

    /**
     * Mirrors the last setIsPlaying value and is read by the play button's listener, so before any
     * call a tap sends onPlayClick.
     */
    private var isPlaying = false
    /**
     * Null until setSpeed gives one; while it is null a tap on the speed button sends nothing.
     */
    private var speed: Speed? = null

    init {
        themeBinder.bindTextColor(playView, R.attr.accent)
        progressView.max = PROGRESS_MAX
        playView.setOnClickListener { if (isPlaying) callback.onPauseClick() else callback.onPlayClick() }
        speedView.setOnClickListener { speed?.let { callback.onSpeedSelect(it.next()) } }
        titleView.setOnClickListener { callback.onTrackClick() }
        closeView.setOnClickListener { callback.close() }
    }

    fun getRootView(): View = rootView

    fun setTitle(title: String?) {
        titleView.text = title ?: context.getString(R.string.vkim_audio_msg_player_title)
    }

    /** The length, m:ss; nothing while no track is known. */
    fun setDuration(seconds: Int?) {
        // Whole minutes, then seconds padded to two digits: 125 seconds give 2:05, and 59 give
        // 0:59.
        durationView.text = if (seconds == null) "" else String.format("%d:%02d", seconds / 60, seconds % 60)
    }

    fun setIsPlaying(playing: Boolean) {
        isPlaying = playing
        playView.setText(if (playing) R.string.vkim_audio_msg_player_pause else R.string.vkim_audio_msg_player_play)
    }

    /** [progress] 0..1; a negative one: still loading. */
    fun setProgress(progress: Float) {
        progressView.isIndeterminate = progress < 0f
        // Scaled onto 0..PROGRESS_MAX and capped at 1, so 0.4374 shows as 437 and 1.5 as 1000. A
        // negative value leaves the last position untouched behind the indeterminate bar.
        if (progress >= 0f) progressView.progress = (progress.coerceAtMost(1f) * PROGRESS_MAX).toInt()
    }

    /** The speed; null: the device can't change it (the button hides). */
    fun setSpeed(speed: Speed?) {
        this.speed = speed
        speedView.visibility = if (speed == null) View.GONE else View.VISIBLE
        // The trailing .0 is cut, so a speed printing as 2.0 reads 2 while 1.5 stays 1.5.
        if (speed != null) speedView.text = context.getString(R.string.vkim_audio_msg_player_speed, speed.value.toString().removeSuffix(".0"))
    }

    fun showError(error: Throwable) {
        NotifyIdUtils.showError(error)
    }

    companion object {
        /**
         * The bar's resolution: setProgress maps 0..1 onto a thousand steps.
         */
        private const val PROGRESS_MAX = 1000
    }
}
