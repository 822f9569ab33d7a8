/*
 * Abstract base that keeps one RecorderBase, the camera proxy and the listeners, and forwards
 * MediaRecorder error and info events to the record listener. setRecorder releases the previous
 * recorder. It then copies the stored max duration, the info, error and status listeners, and (for
 * live recording) the stored URL onto the new one. So values set before a recorder exists still
 * take effect. saveRecording prepares and starts the current recorder. pause, resume and release
 * go straight to it.
 */
package com.vk.media.camera

import android.hardware.Camera
import android.media.MediaRecorder
import android.text.TextUtils
import android.util.Log
import com.vk.media.recorder.RecorderBase
import com.vk.media.recorder.RecorderCamcorderCompat
import com.vk.media.recorder.StreamAnalytics
import java.io.File

abstract class CameraRecorder :
    CameraObject.CameraEventListener,
    MediaRecorder.OnErrorListener,
    MediaRecorder.OnInfoListener {

    var recorder: RecorderBase? = null
        private set

    protected var camera: CameraManager.CameraProxy? = null
        private set

    var listener: CameraObject.CameraRecordListener? = null

    open var recordingType = RecorderBase.RecordingType.ORIGINAL

    private var callback: CameraObject.RecordStatusListener? = null

    private var maxDuration = Int.MAX_VALUE
    private var liveUrl: String? = null

    private fun releaseRecorder() {
        recorder?.release()
        recorder = null
    }

    private fun isRecording(): Boolean {
        return recorder?.isRecording() == true
    }

    override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
        listener?.onError(what, extra)
    }

    override fun onInfo(mr: MediaRecorder?, what: Int, extra: Int) {
        listener?.onInfo(what, extra)

        // For info code -1003, a one-shot finish listener is installed that reports the file and
        // then removes itself, and onStop is sent at once.
        if (what == -1003) {
            recorder?.setFinishListener(object : RecorderBase.RecordingFinishedListener {
                override fun onFinished(file: File?) {
                    listener?.onRecordFinished(file)
                    recorder?.setFinishListener(null)
                }
            })
            listener?.onStop()
        }
    }

    val streamAnalytics: StreamAnalytics?
        get() = recorder?.analytics()

    open val duration: Long
        get() = recorder?.duration()?.toLong() ?: 0

    val state: RecorderBase.State?
        get() = recorder?.state()

    open fun takePicture(listener: CameraUtils.PhotoCallback?): Boolean {
        // Returns true once the capture is requested. The photo comes later through the callback,
        // with null as its first argument.
        if (camera != null && listener != null) {
            camera!!.takePicture(null, null, null,
                Camera.PictureCallback { data, _ ->
                    listener.onPhotoTaken(null, data)
                })
            return true
        }
        return false
    }

    open fun saveRecording(r: File): Boolean {
        val recorder = recorder ?: return false
        // Clearing the URL means a later setRecorder will not reapply a live URL.
        liveUrl = null

        // An output path already on the recorder is kept; r is used only when none is set. The
        // result of prepare is not checked, and the result of start is returned.
        if (TextUtils.isEmpty(recorder.outputPath())) {
            recorder.setOutputFile(r)
        }
        recorder.prepare()

        return recorder.start()
    }

    fun setLiveUrl(url: String?): Unit? {
        // The URL is stored even with no recorder, in which case this returns null; setRecorder
        // applies it later for LIVE recording.
        liveUrl = url
        return recorder?.setUrl(url)
    }

    open fun setMaxDuration(ms: Int) {
        // Zero or negative values become Int.MAX_VALUE, so setMaxDuration(0) stores Int.MAX_VALUE,
        // while 15000 stays 15000.
        maxDuration = if (ms <= 0) Int.MAX_VALUE else ms
        recorder?.setMaxDuration(maxDuration)
    }

    fun setCallback(l: CameraObject.RecordStatusListener?) {
        callback = l
    }

    fun setRecorder(r: RecorderBase?) {
        releaseRecorder()

        if (r != null) {
            r.setMaxDuration(maxDuration)
            r.setOnInfoListener(this)
            r.setOnErrorListener(this)
            r.setStatusListener(callback)
        }

        recorder = r
        if (recordingType == RecorderBase.RecordingType.LIVE && !liveUrl.isNullOrEmpty()) {
            setLiveUrl(liveUrl)
        }
    }

    fun setCamera(camera: CameraManager.CameraProxy?): Boolean {
        // The camera is stored even when false is returned. true needs both a recorder and a
        // camera, and only a RecorderCamcorderCompat gets the raw camera.
        this.camera = camera

        val recorder = recorder
        if (recorder != null && camera != null) {
            if (recorder is RecorderCamcorderCompat) {
                recorder.setCamera(camera.camera())
            }
            return true
        }
        Log.e(CameraSource.TAG, "error: can't setup on empty camera, recorder!")
        return false
    }

    open fun release() {
        releaseRecorder()
    }

    open fun pause() {
        recorder?.pause()
    }

    open fun resume() {
        recorder?.resume()
    }

    fun hasRecorder(): Boolean = recorder != null

    /**
     * When not recording, this is true whenever a recorder exists. While recording, the recorder's
     * isActive() decides.
     */
    open fun isReady(): Boolean = if (!isRecording()) hasRecorder() else recorder?.isActive() == true
}
