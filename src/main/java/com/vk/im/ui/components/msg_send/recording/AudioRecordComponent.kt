/*
 * Records and plays back a voice message for one dialog. A press on the voice button first asks
 * for microphone permission, then after a 300 ms hold opens a recording view and starts the
 * recorder. The recorder's result becomes a local track and an attachment. The inner callback lets
 * the view read elapsed time and duration and report stop, finish, back and cancel gestures, which
 * go to stopRecordingInternal or cancelRecording. currentTrack is shared state: when non-null, a
 * finished recording waits to be sent or played, and onStart shows it again 200 ms later. Playback
 * uses the bridge's player, and this component registers as its listener while it drives playback.
 */
package com.vk.im.ui.components.msg_send.recording

import android.app.Activity
import android.content.ContextWrapper
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.Window
import androidx.annotation.ColorInt
import androidx.annotation.MainThread
import androidx.annotation.UiThread
import com.vk.audio.AudioMessageUtils
import com.vk.audio.AudioMsgTrackByRecord
import com.vk.audio.AudioRecorder
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.ui.R
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.q.Component
import com.vk.im.ui.r.a.AudioMsgPlayer
import com.vk.im.ui.r.a.AudioMsgPlayerListener
import com.vk.im.ui.themes.DialogThemeBinder
import com.vk.metrics.eventtracking.VkTracker
import com.vk.permission.PermissionHelper
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * When window is null, createRecordVc falls back to the activity's window.
 */
class AudioRecordComponent @JvmOverloads @MainThread constructor(
        private val activity: Activity,
        private val bridge: ImBridge,
        private val dialogId: Int,
        private val window: Window? = null,
        private val themeBinder: DialogThemeBinder = DialogThemeBinder()
) : Component(), AudioMsgPlayerListener {

    private val recorder = AudioRecorder()
    private val player = bridge.audioMsgPlayer()
    private var currentTrack: AudioMsgTrackByRecord? = null
    private val vcCallback = RecordVcCallback()
    /**
     * SystemClock uptime taken in showRecordVc. While recording, recordedMillis and duration are
     * measured from it. resetRecording sets it back to 0.
     */
    private var recordStartTime: Long = 0L
    /**
     * Built as "dialogId-startTime", so dialog 42 started at uptime 123456 gives "42-123456".
     */
    private var recordId = ""
    private var recordDisposable: Disposable? = null

    // Int.MIN_VALUE means no color has been set
    @ColorInt
    private var color = Int.MIN_VALUE

    var listener: Listener? = null
    private var contextWrapper: ContextWrapper? = null
    private var showAmplitude = false
    private var showTimer = false
    private var recordVc: AudioRecordVc? = null
    private val handler = Handler(Looper.getMainLooper())

    // region Vc Callback

    private inner class RecordVcCallback : AudioRecordVc.Callback {

        override val recordedMillis: Long
            get() = when {
                // Elapsed time since showRecordVc, for example a start at 10000 and a current
                // uptime of 12500 give 2500 ms.
                recorder.isRecording -> SystemClock.uptimeMillis() - recordStartTime
                else -> {
                    // Uses the player's current track: progress times duration in seconds times
                    // 1000. For example, progress 0.5 with duration 8 gives 4000 ms. With no track
                    // the result is 0.
                    player.getCurrentTrack()
                            ?.run { (1000 * progress * duration).toLong() }
                            ?: 0L
                }
            }

        override val duration: Long
            get() = when {
                recorder.isRecording -> SystemClock.uptimeMillis() - recordStartTime
                else -> ((currentTrack ?: player.getCurrentTrack())
                        ?.duration ?: 0) * 1000L
            }

        // Without a recorded track the recording is cancelled, otherwise the vc is closed and the listener decides
        override val isRecordingActive: Boolean
            get() {
                val result = if (currentTrack == null) {
                    cancelRecording(true)
                } else {
                    recordVc?.close()
                    listener?.canRecord()
                }
                // cancelRecording always returns true, so false is returned only when the track
                // branch runs with no listener set.
                return result ?: false
            }

        // Each amplitude sample is delivered on the main thread and also calls
        // sendRecordingProgress on the listener.
        override fun observeProgress(interval: Long, unit: TimeUnit) =
                recorder.observeAmplitude(interval, unit)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { listener?.sendRecordingProgress() }

        override fun onStopRequested() {
            // A non-cancelling stop that counts as user-driven and is animated. If the recorder is
            // idle, the pending track is sent instead.
            stopRecordingInternal(false, true, true)
        }

        override fun onFinishRequested(cancel: Boolean) {
            stopRecordingInternal(cancel, true)
        }

        // During recording, back cancels it without counting it as a user stop. Otherwise it
        // toggles playback of the recorded track.
        override fun onBackRequested() {
            if (recorder.isRecording) {
                stopRecordingInternal(true, false)
            } else {
                playOrStopTrack()
            }

        }

        override fun notifyStarted() {
            listener?.onStart()
        }

        override fun notifyStopped(hide: Boolean) {
            listener?.onStop(hide)
        }

        override fun onCancel(): Boolean {
            listener?.onCancel()
            // The track is cleared before cancelling, so a later onStart will not show it again.
            currentTrack = null
            return cancelRecording(true)
        }
    }

    // endregion

    // region Listener

    interface Listener {
        @UiThread
        fun onStart() {}

        @UiThread
        fun onStop(hide: Boolean)

        @UiThread
        fun onAttachReady(attach: AttachAudioMsg)

        @UiThread
        fun sendRecordingProgress()

        @UiThread
        fun onCancel()

        @UiThread
        fun onShow()

        @UiThread
        fun onHide()

        @UiThread
        fun canRecord(): Boolean

        @UiThread
        fun onSend(audioAttach: AttachAudioMsg) {}

        @UiThread
        fun onSendWithView(audioAttach: AttachAudioMsg, sendView: View) {}
    }

    // endregion

    // region Recorder

    @MainThread
    private fun showRecordVc() {
        // A new session drops any earlier unsent track.
        currentTrack = null
        recordStartTime = SystemClock.uptimeMillis()
        recordId = "$dialogId-$recordStartTime"
        recordVc = createRecordVc()
                .also { it.reset() }
        listener?.onShow()
        // The subscription is kept so that resetRecording can dispose of it when the recorder
        // result or error arrives.
        recordDisposable = recorder.record(recordId)
                .subscribe(::onRecordSucceed, ::onRecordError)
    }

    private fun onRecordError(t: Throwable) {
        VkTracker.logException(t)
        resetRecording()
        stopAll()
    }

    @MainThread
    private fun onRecordSucceed(res: AudioRecorder.Result) {
        // Subscription, id and start time are cleared before branching, whatever the outcome.
        resetRecording()
        if (res.isCancelled) {
            stopAll()
            listener?.onHide()
        } else {
            AudioMessageUtils.scanAudioFile(res.path)
            currentTrack = buildTrack(res)
            // Safe to unwrap here, because currentTrack was assigned on the line above.
            val attach = buildAttach(currentTrack!!)
            if (res.isSend) {
                recordVc?.setState(false, res.waveForm)
                // The view switches to its stopped state with the waveform before the attachment
                // is handed off.
                finishWithMessage(attach, res.isSendAnimated)
            } else {
                listener?.onAttachReady(attach)
                recordVc?.setState(false, res.waveForm)
            }
        }
    }

    private fun finishWithMessage(attach: AttachAudioMsg, animate: Boolean) {
        // The track is being sent, so it is cleared and onStart will not show it again.
        currentTrack = null
        if (animate) {
            // In the animated path, the view's container goes to the listener and stopAll is not
            // called here. If recordVc is null, the listener gets nothing.
            recordVc?.container?.also { listener?.onSendWithView(attach, it) }
        } else {
            listener?.onSend(attach)
            stopAll()
        }
    }

    private fun playOrStopTrack() {
        // The player's copy of this component's track takes priority, so a track that is already
        // playing gets stopped instead of restarted.
        val track = player.getCurrentTrack()?.takeIf { it == currentTrack } ?: currentTrack
        if (track?.isPlaying == true) {
            player.stop()
        } else {
            track?.let {
                // The activity is bound and this listener is registered only when the player is
                // idle. stopAll later removes the listener.
                if (!player.isPlaying()) {
                    player.bindActivity(activity)
                    player.addListener(this)
                }
                player.setPlaylist(listOf(it), it)
            }
        }
    }

    @MainThread
    private fun resetRecording() {
        recordDisposable?.dispose()
        recordDisposable = null
        recordId = ""
        recordStartTime = 0L
    }

    @MainThread
    private fun cancelRecording(hideVc: Boolean): Boolean {
        if (recorder.isRecording) {
            recorder.cancel()
        }
        stopAll(hideVc)
        // Always true, and isRecordingActive and onCancel pass this value on.
        return true
    }

    fun stopAll(hideVc: Boolean = true) {
        // When playing, the player is stopped, this listener is unregistered, and then the player
        // is resumed. When idle, only the listener is removed.
        if (player.isPlaying()) {
            player.stop()
            player.removeListener(this)
            player.resume()
        } else {
            player.removeListener(this)
        }
        recordVc?.close(hideVc)
        // Dropping the reference makes the next session build a fresh view through createRecordVc.
        recordVc = null
    }

    private fun stopRecordingInternal(cancel: Boolean, byUser: Boolean, animate: Boolean = false) {
        if (recorder.isRecording) {
            recorder.stop(cancel, byUser, animate)
        } else {
            // When not recording, a finished track is sent if there is one. With no track, nothing
            // happens.
            currentTrack?.let { finishWithMessage(buildAttach(it), animate) }
        }
    }

    // endregion

    // region Touch processing

    private fun handleVoiceTouch(event: MotionEvent): Boolean {
        val recordVc = recordVc
        // While the view reports recording, every touch event is forwarded to it.
        val recordingVcActive = recordVc?.isRecording == true
        if (recordingVcActive) {
            return recordVc!!.handleTouch(event)
        } else {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Recording starts only after a 300 ms hold. A release or cancel before then
                    // removes the pending post.
                    handler.postDelayed({ showRecordVc() }, 300L)
                    return true
                }
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP  -> {
                    // removeCallbacksAndMessages(null) clears every pending post on this handler,
                    // including the delayed showTrack from onStart.
                    handler.removeCallbacksAndMessages(null)
                    return true
                }
                else                   -> return false
            }
        }
    }

    fun onVoiceBtnTouch(event: MotionEvent) =
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Only ACTION_DOWN goes through the permission request. Its callback then runs
                // handleVoiceTouch with that same event, and other actions are handled directly.
                val permHelper = PermissionHelper
                permHelper.requestPermissions(activity, permHelper.microphonePermissions(), R.string.vkim_permissions_microphone, R.string.vkim_permissions_microphone,
                        { handleVoiceTouch(event) })
            } else {
                handleVoiceTouch(event)
            }

    // endregion

    // region Style

    fun setContext(context: ContextWrapper) {
        contextWrapper = context
    }

    fun setColor(@ColorInt color: Int) {
        this.color = color
        recordVc?.setColor(color)
    }

    private fun applyVcState(vc: AudioRecordVc) {
        vc.setShowAmplitude(showAmplitude)
        vc.setShowTimer(showTimer)
        // Int.MIN_VALUE is the sentinel for no color, so the view keeps its own color until
        // setColor is called.
        if (color != Int.MIN_VALUE) {
            vc.setColor(color)
        }
    }

    private fun createRecordVc(): AudioRecordVc {
        val window = window ?: activity.window
        return AudioRecordVc(window, vcCallback, contextWrapper, themeBinder)
                .also { applyVcState(it) }
    }

    fun setShowTimer(showTimer: Boolean) {
        this.showTimer = showTimer
        recordVc?.setShowTimer(showTimer)
    }

    fun setShowAmplitude(showAmplitude: Boolean) {
        this.showAmplitude = showAmplitude
        this.recordVc?.setShowAmplitude(showAmplitude)
    }

    // endregion

    private fun showTrack(track: AudioMsgTrackByRecord) {
        // Skips rebuilding when this same track is already on screen, so repeated onStart calls do
        // not stack views.
        if (currentTrack == track && recordVc != null) {
            return
        }
        currentTrack = track
        recordVc = createRecordVc()
                .also { it.reset() }
                .also { it.setState(false, track.waveForm) }
        listener?.onShow()
    }

    // region Lifecycle

    override fun onStart() {
        super.onStart()
        AudioMessageUtils.instance().bindActivity(activity, "")
        // After a 200 ms delay, a pending unsent track is shown again with its waveform.
        handler.postDelayed({
            currentTrack?.let(::showTrack)
        }, 200L)
    }

    override fun onStop() {
        // Drops the pending hold timer and any delayed showTrack before tearing down.
        handler.removeCallbacksAndMessages(null)
        AudioMessageUtils.instance().unbindActivity(activity)
        if (recorder.isRecording) {
            // The cancel flag comes from isRecordingActive. Reading it is not free of side
            // effects: without a track it cancels and closes the view, otherwise it closes the
            // view and asks the listener.
            stopRecordingInternal(recordVc?.isRecordingActive ?: false, false)
        }
        if (player.isPlaying()) {
            player.stop()
            player.resume()
            player.removeListener(this)
        }
        // The view is closed with hideVc false. Any track stays in currentTrack so that onStart
        // can show it again.
        cancelRecording(false)
        recordVc = null
    }

    // endregion

    // region Player

    override fun onPlayerChanged(player: AudioMsgPlayer) {
        val track = player.getCurrentTrack()
        // Only player changes for this component's own track update the view, and progress
        // defaults to 0.
        if (currentTrack == track) {
            recordVc?.setState(track?.isPlaying, track?.waveForm, track?.progress ?: 0f)
        }
    }

    // endregion

    companion object {
        private fun buildTrack(result: AudioRecorder.Result) =
                AudioMsgTrackByRecord().also {
                    it.localFileUri = Uri.fromFile(result.file).toString()
                    // Integer division truncates, so 2999 ms gives a duration of 2 seconds.
                    it.duration = (result.durationMs / 1000).toInt()
                    it.waveForm = result.waveForm
                }

        /**
         * Copies the file URI, duration in seconds and waveform from the track into a new
         * attachment.
         */
        private fun buildAttach(track: AudioMsgTrackByRecord): AttachAudioMsg =
                AttachAudioMsg().also {
                    it.localFileUri = track.localFileUri
                    it.duration = track.duration
                    it.waveForm = track.waveForm
                }
    }
}
