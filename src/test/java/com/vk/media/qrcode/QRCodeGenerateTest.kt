package com.vk.media.qrcode

import android.graphics.Bitmap
import org.robolectric.RuntimeEnvironment
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QRCodeGenerateTest {

    private fun read(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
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
        assertEquals(0xFF4A76A8.toInt(), withLogo.getPixel(150, 150))
        assertEquals(link, read(withLogo))
    }
}
