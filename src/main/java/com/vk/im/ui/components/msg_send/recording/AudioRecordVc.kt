/*
 * Builds the voice panel over the window's content view and moves it through three modes:
 * recording while held, recording hand-free, and a kept record. reset attaches the panel, clears
 * the touch anchor and starts a 100 ms tick that redraws the time. handleTouch turns slides of the
 * held button into hand-free, cancel or send. setState switches to the kept record, and close
 * stops the tick and may take the panel off the window. isRecording, the anchor and the animator's
 * hand-free flag together decide what a touch does.
 */
package com.vk.im.ui.components.msg_send.recording

import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.vk.core.util.Screen
import com.vk.im.ui.R
import com.vk.im.ui.themes.DialogThemeBinder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The voice-message panel that [AudioRecordComponent] puts over the bottom of the window: while
 * the voice button is held, the time and "slide to cancel" (a slide left cancels, a slide up frees
 * the hand, letting go sends); held free, a stop (the record is kept to be listened to) and a send;
 * a kept record: play / pause, send and remove. [AudioRecordAnimator] moves its parts.
 */
class AudioRecordVc(
    window: Window,
    private val callback: Callback,
    contextWrapper: ContextWrapper?,
    private val themeBinder: DialogThemeBinder
) {

    /** What the panel asks of its component. */
    interface Callback {
        /** How far the record (or the playing of a kept one) is, ms. */
        val recordedMillis: Long
        /** The record's length so far, ms. */
        val duration: Long
        /** Whether the record goes on (reading it settles a record left behind: see the component). */
        val isRecordingActive: Boolean

        /** The loudness while recording, every [interval]. */
        fun observeProgress(interval: Long, unit: TimeUnit): Observable<Int>

        /** Stop recording, keeping the record to be listened to first. */
        fun onStopRequested()

        /** Stop and send, or drop with [cancel]. */
        fun onFinishRequested(cancel: Boolean)

        /** Back: a record in progress is dropped; a kept one plays or stops. */
        fun onBackRequested()

        fun notifyStarted()

        fun notifyStopped(hide: Boolean)

        /** Remove the record. */
        fun onCancel(): Boolean
    }

    private val root: ViewGroup = window.decorView.findViewById(android.R.id.content)
    /**
     * Inflated with root for its layout parameters but not attached; reset adds it.
     */
    val container: View = LayoutInflater.from(contextWrapper ?: window.context).inflate(R.layout.vkim_audio_record, root, false)
    private val animator = AudioRecordAnimator(container)
    private val timeView: TextView = container.findViewById(R.id.vkim_audio_record_time)
    private val buttons: View = container.findViewById(R.id.vkim_wave_container)
    private val playPause: TextView = container.findViewById(R.id.vkim_play_pause)
    private var progress: Disposable? = null
    /**
     * NaN means no anchor yet. reset sets it so, and the first touch after that becomes the point
     * that slides are measured from.
     */
    private var anchorX = Float.NaN
    private var anchorY = Float.NaN

    /** The voice button is held (or the hand was freed) and the record goes on. */
    var isRecording = false
        private set

    val isRecordingActive: Boolean get() = callback.isRecordingActive

    init {
        container.findViewById<View>(R.id.vkim_audio_send).setOnClickListener { callback.onFinishRequested(false) }
        container.findViewById<View>(R.id.vkim_audio_record_remove).setOnClickListener { callback.onCancel() }
        // While isRecording, the button stops the record; otherwise it calls onBackRequested,
        // which plays or stops a kept record.
        playPause.setOnClickListener { if (isRecording) callback.onStopRequested() else callback.onBackRequested() }
    }

    /** The panel anew, recording. */
    fun reset() {
        // Adding a view that already has a parent throws, so a panel left attached by close(false)
        // is reused as it is.
        if (container.parent == null) {
            root.addView(container, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM))
        }
        isRecording = true
        anchorX = Float.NaN
        anchorY = Float.NaN
        animator.setHandFree(false)
        animator.setCancelled(false)
        buttons.visibility = View.GONE
        animator.animateShow()
        animator.showHints(true)
        showTime(0)
        progress?.dispose()
        // Each tick's loudness value is ignored and only the time is redrawn; errors are dropped.
        progress = callback.observeProgress(100, TimeUnit.MILLISECONDS).subscribe({ showTime(callback.recordedMillis) }, {})
        callback.notifyStarted()
    }

    /** The touches of the held voice button; true: taken. */
    fun handleTouch(event: MotionEvent): Boolean {
        // After setState or close, touches are not taken.
        if (!isRecording) return false
        if (anchorX.isNaN()) {
            anchorX = event.rawX
            anchorY = event.rawY
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Once the hand is freed, moves, lifting and cancel are all ignored, and the
                // panel's buttons take over.
                if (animator.isHandFree()) return true
                val dx = event.rawX - anchorX
                val dy = event.rawY - anchorY
                when {
                    // Up is checked first, and both thresholds are Screen.dp(80): a slide of 90 dp
                    // up and 100 dp left frees the hand rather than cancelling. Between 40 and 80
                    // dp to the left, the cancel hint shows its second state.
                    dy < -Screen.dp(SLIDE_DP) -> freeHand()
                    dx < -Screen.dp(SLIDE_DP) -> {
                        animator.setCancelled(true)
                        callback.onFinishRequested(true)
                    }
                    else -> animator.animateCancelState(if (dx < -Screen.dp(SLIDE_DP) / 2) 1 else 0)
                }
            }
            MotionEvent.ACTION_UP -> if (!animator.isHandFree()) callback.onFinishRequested(false)
            // A gesture taken away by the system drops the record instead of sending it.
            MotionEvent.ACTION_CANCEL -> if (!animator.isHandFree()) callback.onFinishRequested(true)
        }
        return true
    }

    /**
     * The record is over: kept to be listened to, with its wave; [isPlaying] whether it plays and
     * [progress] how far.
     */
    fun setState(isPlaying: Boolean?, waveForm: ByteArray?, progress: Float = 0f) {
        isRecording = false
        this.progress?.dispose()
        buttons.visibility = View.VISIBLE
        animator.hideHints()
        playPause.setText(if (isPlaying == true) R.string.vkim_audio_record_pause else R.string.vkim_audio_record_play)
        // Playing shows the position reached; stopped shows the whole length.
        showTime(if (isPlaying == true) callback.recordedMillis else callback.duration)
    }

    /** Ends the panel; [hide] takes it off the window. */
    fun close(hide: Boolean = true) {
        isRecording = false
        progress?.dispose()
        animator.clearDisposables()
        // With hide false, the panel stays attached, and the callback is told so.
        if (hide) root.removeView(container)
        callback.notifyStopped(hide)
    }

    fun setColor(@ColorInt color: Int) {
        timeView.setTextColor(color)
    }

    fun setShowAmplitude(show: Boolean) {}

    fun setShowTimer(show: Boolean) {
        timeView.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun freeHand() {
        animator.setHandFree(true)
        animator.animateHandFree()
        buttons.visibility = View.VISIBLE
        playPause.setText(R.string.vkim_audio_record_stop)
    }

    private fun showTime(ms: Long) {
        val s = ms / 1000
        // Minutes are not wrapped at an hour: 125000 ms gives 2:05, and 3700000 ms gives 61:40.
        timeView.text = String.format("%d:%02d", s / 60, s % 60)
    }

    companion object {
        private const val SLIDE_DP = 80
    }
}
