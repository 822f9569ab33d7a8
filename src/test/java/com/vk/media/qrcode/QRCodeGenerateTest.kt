/*
 * Checks that QRCodeGenerate draws a bitmap of the requested width whose QR code decodes back to
 * the same link, both plain and with a logo painted over its centre. The read helper turns the
 * bitmap into a one-byte-per-pixel luminance frame. It hands that frame to CameraQRDecoderCallback
 * with a listener that records the result. It then idles the main looper before asserting, so
 * anything the decoder queued there has run. A missing result fails at the non-null assertion
 * rather than returning an empty link.
 */
package com.vk.media.qrcode

import android.graphics.Bitmap
import org.robolectric.RuntimeEnvironment
import android.graphics.Color
import android.os.Looper
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.URIParsedResult
import com.vk.media.camera.qrcode.CameraQRDecoderCallback
import com.vk.media.camera.qrcode.CameraQRUtils
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QRCodeGenerateTest {

    /** Reads the code back as the camera does: the frame's luminance plane through the QR decoder callback. */
    private fun read(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Luma uses the 299/587/114 per-thousand weights on each ARGB pixel: white gives
        // 255000/1000 = 255, stored as byte -1, and black gives 0. No chroma bytes follow, so the
        // frame is exactly width times height long.
        val frame = ByteArray(pixels.size) { i -> ((Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000).toByte() }
        var found: CameraQRDecoderCallback.QrInfo? = null
        val decoder = CameraQRDecoderCallback(RuntimeEnvironment.getApplication())
        decoder.setListener(object : CameraQRUtils.QrResultListener {
            override fun onQrFound(info: CameraQRDecoderCallback.QrInfo) {
                found = info
            }

            override fun onQrNotFound() {}
        })
        decoder.onFrame(frame, bitmap.width, bitmap.height, 0)
        // Idling runs whatever the decoder queued on the main thread; without it found can still
        // be null when the assertions run.
        shadowOf(Looper.getMainLooper()).idle()
        // The link must parse as a URI result; any other type fails here, before the cast below.
        assertEquals(ParsedResultType.URI, found!!.result.type)
        return (found!!.result as URIParsedResult).uri
    }

    @Test
    fun makesACodeFromALinkThatReadsBack() {
        val link = "https://example.com/video-1_456239017"
        val plain = QRCodeGenerate.generate(RuntimeEnvironment.getApplication(), link, 300, null)
        assertEquals(300, plain.width)
        assertEquals(link, read(plain))

        // a logo drawn over the centre leaves the code readable
        val logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF4A76A8.toInt()) }
        val withLogo = QRCodeGenerate.generate(RuntimeEnvironment.getApplication(), link, 300, logo)
        // Pixel (150, 150) is the centre of the 300-pixel square, so it must show the logo's own
        // colour, proving the logo covers the code there.
        assertEquals(0xFF4A76A8.toInt(), withLogo.getPixel(150, 150))
        assertEquals(link, read(withLogo))
    }
}
