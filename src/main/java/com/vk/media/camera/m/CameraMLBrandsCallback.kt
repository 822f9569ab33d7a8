/*
 * Runs brand recognition on camera frames on a background HandlerThread and reports each hit on
 * the main thread as a text decode result. startRecognition sets the listener and starts the
 * worker, and the caller can gate frames with shouldProcessFrame before onFrame posts detection.
 * After a hit, the next onFrame call starts a 5-second cooldown that shouldProcessFrame respects.
 * release stops the worker and clears listener and flags.
 */
package com.vk.media.camera.m

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.google.zxing.ResultPoint
import com.google.zxing.client.result.ParsedResultType
import com.vk.log.L
import com.vk.media.camera.CameraSource
import com.vk.media.camera.qrcode.CameraQRDecoderCallback
import com.vk.media.camera.qrcode.CameraQRUtils
import com.vk.ml.MLFeatures

open class CameraMLBrandsCallback(val context: Context) : CameraSource.FrameCallback {

    /**
     * With frameInterval 15, counter values 0 to 14 are rejected and value 15 passes and resets,
     * so one call in every 16 passes.
     */
    private var frameCounter = 0
    private var frameInterval = 15
    private var cooldownUntil = 0L
    /**
     * Set by the worker after a hit; the next onFrame turns it into cooldownUntil and skips that
     * frame.
     */
    private var cooldownPending = false
    private var recognitionBusy = false
    private var resultListener: CameraQRUtils.OnDecodeResultListener? = null
    private var mainHandler = Handler(Looper.getMainLooper())
    private var workerHandler: Handler? = null
    private var workerThread: HandlerThread? = null

    override fun onFrame(data: ByteArray?, width: Int, height: Int, rotation: Int) {
        if (data == null) return
        // Only an extended listener is accepted; a plain listener makes every frame a no-op.
        val listener = resultListener as? CameraQRUtils.OnDecodeResultListenerExtended ?: return

        if (!listener.isBrandsRecognitionEnabled()) return

        if (cooldownPending) {
            cooldownUntil = System.currentTimeMillis() + 5000L
            cooldownPending = false
            return
        }

        recognitionBusy = true
        postToWorker(Runnable {
            val brand = MLFeatures.detectBrand(context, data, rotation, width, height)
            // A null or empty brand produces no callback.
            if (brand != null && brand.isNotEmpty()) {
                val result = TextResult(brand, ParsedResultType.TEXT)
                cooldownPending = true
                mainHandler.post {
                    // The brand is wrapped in a QrInfo with no result points, so it reaches the
                    // listener the same way QR hits do.
                    val hit = CameraQRDecoderCallback.QrInfo(result, emptyArray<ResultPoint>(), null, "")
                    resultListener?.onDecodeResult(hit)
                    recognitionBusy = false
                }
            }
            recognitionBusy = false
        })
    }

    fun shouldProcessFrame(): Boolean {
        if (frameCounter++ < frameInterval) return false
        frameCounter = 0

        if (recognitionBusy) {
            L.debug("Dropping frame")
            return false
        }

        if (System.currentTimeMillis() <= cooldownUntil) return false

        return true
    }

    fun setHighFrequency(highFrequency: Boolean) {
        // true sets 30, so one call in every 31 passes, which is fewer than with 15.
        frameInterval = if (highFrequency) 30 else 15
    }

    fun startRecognition(listener: CameraQRUtils.OnDecodeResultListener) {
        resultListener = listener
        frameCounter = frameInterval
        // Starting the counter at frameInterval lets the first shouldProcessFrame call pass.
        workerThread = HandlerThread("brands_recognition").apply { start() }
        workerHandler = Handler(workerThread?.looper)
    }

    fun release() {
        // quitSafely lets queued detections finish, and join waits for them; if interrupted,
        // workerThread is kept.
        workerThread?.quitSafely()
        try {
            workerThread?.join()
            workerThread = null
        } catch (_: InterruptedException) {}
        workerHandler = null
        resultListener = null
        cooldownPending = false
        recognitionBusy = false
    }

    private fun postToWorker(action: Runnable) {
        synchronized(this) {
            // If the worker is not started or was released, the action is dropped.
            workerHandler?.post(action)
        }
    }
}
