/*
 * Generates a 300-pixel code for a link with QRCodeGenerate and converts it to the luminance plane
 * a camera frame begins with. That plane goes to QRCodeVisionReader.detectBarcodes, and toQrInfo
 * turns the single hit into a QrInfo whose parsed URI and raw text must both equal the link. A
 * uniform frame must yield an empty result rather than null.
 */
package com.vk.media.qrcode

import android.graphics.Color
import com.google.zxing.client.result.URIParsedResult
import com.vk.media.camera.qrcode.QRCodeVisionReader
import com.vk.media.camera.qrcode.toQrInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** A code made by the app's QR maker, seen by the camera, is read by the vision reader. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QRCodeVisionReaderTest {
    @Test
    fun readsACodeMadeByTheApp() {
        val context = RuntimeEnvironment.getApplication()
        val link = "https://example.com/live-2_3"
        val bitmap = QRCodeGenerate.generate(context, link, 300, null)
        // the camera's frame: its luminance plane first (NV21)
        val pixels = IntArray(300 * 300)
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300)
        // Same luma weights as the camera decoder test: a white pixel becomes 255, kept as byte
        // -1, and black becomes 0. Only the Y plane is built, 300 × 300 bytes.
        val frame = ByteArray(pixels.size) { i -> ((Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000).toByte() }
        val reader = QRCodeVisionReader(context)
        // 90 is passed as the frame's rotation and the code must still be found; the !! makes a
        // null result fail the test.
        val found = reader.detectBarcodes(frame, 300, 300, 90)!!
        assertEquals(1, found.size())
        val info = toQrInfo(found.valueAt(0))!!
        assertEquals(link, (info.result as URIParsedResult).uri)
        assertEquals(link, info.rawText)

        // a frame without a code gives none
        assertEquals(0, reader.detectBarcodes(ByteArray(300 * 300) { -1 }, 300, 300, 0)!!.size())
    }
}
