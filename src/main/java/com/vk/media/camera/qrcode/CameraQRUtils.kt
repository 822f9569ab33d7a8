/*
 * Turns a camera preview frame into a QR result. The decoder takes the frame's luminance plane,
 * turns it by the camera rotation, binarizes it and runs ZXing's QR reader. A found result can
 * then be parsed into a typed meaning. Listeners receive QrInfo values or a not-found call for
 * each frame.
 */
package com.vk.media.camera.qrcode

import android.content.Context
import android.graphics.Point
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResult
import com.google.zxing.client.result.ResultParser
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.util.EnumMap
import kotlin.math.max
import kotlin.math.min

/** Reading QR codes from camera frames. */
object CameraQRUtils {

    /** Where a code was found: the frame's size and rotation, and the size the preview shows it at. */
    data class QrPreviewInfo(
        val width: Int,
        val height: Int,
        val rotation: Int,
        val previewWidth: Int,
        val previewHeight: Int
    )

    /** Told, on the main thread, of each decoded frame: a code found or none. */
    interface QrResultListener {
        fun onQrFound(info: CameraQRDecoderCallback.QrInfo)
        fun onQrNotFound()
    }

    /** Told of a recognised result. */
    interface OnDecodeResultListener {
        fun onDecodeResult(info: CameraQRDecoderCallback.QrInfo)
    }

    /** A result listener that can also take brands recognised in the frames. */
    interface OnDecodeResultListenerExtended : OnDecodeResultListener {
        fun isBrandsRecognitionEnabled(): Boolean
    }

    /** Finds a QR code in the luminance (Y) plane of a camera frame, turned upright first. */
    class QRCodeDecoder(context: Context) {

        /**
         * The same reader serves every frame and is reset after each attempt.
         */
        private val reader = QRCodeReader()
        /**
         * Limits the search to QR codes and tells ZXing to favour accuracy over speed on each
         * frame.
         */
        private val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java).apply {
            put(DecodeHintType.POSSIBLE_FORMATS, listOf(BarcodeFormat.QR_CODE))
            put(DecodeHintType.TRY_HARDER, true)
        }

        /** The code in the frame, or null when it has none. */
        fun decode(frame: ByteArray, width: Int, height: Int, rotation: Int): Result? {
            val plane = LuminanceData(frame, width, height)
            // Any rotation other than 90, 180 or 270, including 0 or a negative value, leaves the
            // plane as it is.
            val upright = when (rotation) {
                90 -> plane.rotateRight()
                180 -> plane.copy()
                270 -> plane.rotateLeft()
                else -> plane
            }
            // The whole plane is the crop window, starting at 0,0, and the final false means no
            // horizontal mirroring.
            val source = PlanarYUVLuminanceSource(upright.data, upright.width, upright.height, 0, 0, upright.width, upright.height, false)
            return try {
                reader.decode(BinaryBitmap(HybridBinarizer(source)), hints)
            } catch (e: ReaderException) {
                null
            } finally {
                // Runs on success and failure alike, so nothing from this frame carries into the
                // next one.
                reader.reset()
            }
        }

        /** What the code's text stands for (a link, a contact, Wi-Fi settings, text...). */
        fun parse(result: Result): ParsedResult? = ResultParser.parseResult(result)

        /**
         * For example, 640x480 and 480x640 both give Point(480, 640).
         */
        companion object {
            /** The size a frame is shown at in the portrait preview: its short side across. */
            @JvmStatic
            fun computePreviewPoint(width: Int, height: Int): Point = Point(min(width, height), max(width, height))
        }
    }
}
