package com.vk.media.camera.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.util.SparseArray
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.vk.log.L
import java.io.FileInputStream
import java.nio.ByteBuffer

/**
 * Google Vision-based QR code / barcode detector.
 */
class QRCodeVisionReader(context: Context) {

    private val detector: BarcodeDetector = BarcodeDetector.Builder(context).build()
    private var frameCount = 0
    /**
     * One builder is reused for every frame, so settings from an earlier call such as rotation
     * stay on it unless overwritten.
     */
    private val frameBuilder = Frame.Builder()

    /**
     * Detect barcodes in a raw NV21 camera frame.
     * @param data raw NV21 bytes from camera
     * @param width frame width
     * @param height frame height
     * @param rotation camera rotation (0, 90, 180, 270)
     * @return SparseArray of detected barcodes, or null
     */
    fun detectBarcodes(data: ByteArray?, width: Int, height: Int, rotation: Int): SparseArray<Barcode>? {
        data ?: return null
        // The counter doubles as the frame id, so ids rise by one per call across both detect
        // methods.
        frameCount++
        frameBuilder.setId(frameCount)
        frameBuilder.setTimestampMillis(System.currentTimeMillis())
        frameBuilder.setRotation(toRotationCode(rotation))
        frameBuilder.setImageData(ByteBuffer.wrap(data, 0, data.size), width, height, ImageFormat.NV21)
        val frame = frameBuilder.build()
        return detector.detect(frame)
    }

    /**
     * Detect barcodes/QR codes in an image file on disk.
     * @param path absolute file path
     * @return detected barcodes with the image size, or null if file can't be decoded
     */
    fun detectFromFile(path: String): VisionResult? {
        var inputStream: FileInputStream? = null
        frameCount++
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        var bitmap: Bitmap? = null
        try {
            inputStream = FileInputStream(path)
            BitmapFactory.decodeStream(inputStream, null, opts)
            val imageWidth = opts.outWidth
            val imageHeight = opts.outHeight
            val targetSize = 600
            // inSampleSize is the integer ratio to a 600 px side; a 3000x2000 image gives max(5,
            // 3) = 5, and images under 600 px give 0, which decodes at full size.
            val initialSampleSize = Math.max(imageWidth / targetSize, imageHeight / targetSize)
            val bmOptions = BitmapFactory.Options().apply {
                inSampleSize = initialSampleSize
            }
            bitmap = BitmapFactory.decodeFile(path, bmOptions)
        } catch (ex: Exception) {
            L.logError(ex)
        } finally {
            // The stream is only needed for the bounds pass; the full decode reopens the file by
            // path.
            inputStream?.close()
        }
        // A failed read or decode is logged above and reported here as null.
        if (bitmap == null) return null
        frameBuilder.setBitmap(bitmap)
        frameBuilder.setRotation(Frame.ROTATION_0)
        val frame = frameBuilder.build()
        val barcodes = detector.detect(frame)
        // The size returned is the sampled bitmap's, so corner points are in those coordinates,
        // not the file's.
        return VisionResult(barcodes, bitmap.width, bitmap.height)
    }

    data class VisionResult(
        val barcodes: SparseArray<Barcode>,
        val imageWidth: Int,
        val imageHeight: Int,
    )

    /**
     * Any angle other than 90, 180 or 270 is treated as no rotation.
     */
    private fun toRotationCode(degrees: Int): Int = when (degrees) {
        90 ->  Frame.ROTATION_90
        180 -> Frame.ROTATION_180
        270 -> Frame.ROTATION_270
        else -> Frame.ROTATION_0
    }
}
