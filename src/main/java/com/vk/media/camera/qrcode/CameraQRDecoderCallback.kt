/*
 * Runs QR decoding on each camera preview frame passed to onFrame and reports the outcome to a
 * listener on the main thread. When the decoder finds nothing, onQrNotFound is posted. When it
 * finds a code, the result is parsed and bundled with its border points and preview geometry into
 * a QrInfo, which is posted to onQrFound. The listener is read only when the posted task runs, so
 * clearing it drops results still pending. shouldDecode is a separate frame counter that callers
 * can use to skip frames; onFrame itself decodes every frame it gets.
 */
package com.vk.media.camera.qrcode

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import com.google.zxing.Result
import com.google.zxing.ResultPoint
import com.google.zxing.client.result.ParsedResult
import com.vk.media.camera.CameraSource

@Suppress("unused")
class CameraQRDecoderCallback(context: Context) : CameraSource.FrameCallback {

    private val decoder = CameraQRUtils.QRCodeDecoder(context)
    private val handler = Handler(Looper.getMainLooper())
    private var listener: CameraQRUtils.QrResultListener? = null

    data class QrInfo(
        val result: ParsedResult,
        val qrBorderPoints: Array<ResultPoint>,
        val qrPreviewInfo: CameraQRUtils.QrPreviewInfo?,
        val rawText: String,
    )

    fun setListener(listener: CameraQRUtils.QrResultListener?) {
        this.listener = listener
    }

    override fun onFrame(frame: ByteArray?, previewWidth: Int, previewHeight: Int, rotation: Int) {
        frame ?: return
        // A zero width or height leaves no frame to decode.
        if (previewWidth * previewHeight == 0) return

        try {
            // A null decode result means no code was found; that case is reported and handling of
            // this frame stops.
            val result: Result = decoder.decode(frame, previewWidth, previewHeight, rotation) ?: run {
                // Report QR not found
                handler.post(object : Runnable {
                    override fun run() {
                        listener?.onQrNotFound()
                    }
                })
                return
            }

            val previewSize =
                CameraQRUtils.QRCodeDecoder.computePreviewPoint(previewWidth, previewHeight)
            val qrPreviewInfo = CameraQRUtils.QrPreviewInfo(
                width = previewWidth,
                height = previewHeight,
                rotation = rotation,
                previewWidth = previewSize.x,
                previewHeight = previewSize.y,
            )

            // Any exception from decoding or parsing reaches the catch below and is dropped, so
            // that frame produces no callback.
            val resultPoints = result.resultPoints

            // Debug message that is built but not logged
            ("decoded result: $result")

            // Parse result
            val parsedResult: ParsedResult = decoder.parse(result) ?: return

            val qrInfo = QrInfo(
                result = parsedResult,
                qrBorderPoints = resultPoints,
                qrPreviewInfo = qrPreviewInfo,
                rawText = result.text,
            )

            // Posting to the main looper moves the listener call off the thread that delivered the
            // frame.
            handler.post(object : Runnable {
                override fun run() {
                    listener?.onQrFound(qrInfo)
                }
            })
        } catch (ignored: Throwable) {
            // Ignore
        }
    }

    private var frameCount = 0
    private var frameInterval = 15

    /**
     * Returns true once per frameInterval calls: with the default 15, calls 1 to 14 return false,
     * and call 15 returns true and resets the count.
     */
    fun shouldDecode(): Boolean {
        frameCount++
        if (frameCount < frameInterval) {
            return false
        }
        frameCount = 0
        return true
    }

    fun clearListener() {
        listener = null
    }

    fun setScanRate(isSlow: Boolean) {
        frameInterval = if (isSlow) {
            15
        } else {
            30
        }
    }

    fun setFastScan() {
        frameInterval = 5
    }
}
