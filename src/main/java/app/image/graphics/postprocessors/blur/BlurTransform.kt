/*
 * Blurs a decoded bitmap in place. It copies the pixels into an array, runs a horizontal then a
 * vertical running-sum pass three times, writes the result back and paints the tint on top. One
 * clamping helper reads samples for both directions.
 */
package app.image.graphics.postprocessors.blur

import android.graphics.Bitmap
import android.graphics.Canvas
import com.facebook.imagepipeline.request.BasePostprocessor

/**
 * Blurs a loaded picture (a box blur of [radius] px, run three times) and lays [overlayColor] over
 * it, so text on it stays readable.
 */
class BlurTransform(private val radius: Int, private val overlayColor: Int) : BasePostprocessor() {

    override fun getName(): String = "BlurTransform($radius,$overlayColor)"

    override fun process(bitmap: Bitmap) {
        val w = bitmap.width
        val h = bitmap.height
        if (w == 0 || h == 0) return
        // Keeps the radius between 1 and half the shorter side: a 10x4 picture with radius 25
        // blurs with r = 2.
        val r = radius.coerceIn(1, maxOf(1, minOf(w, h) / 2))
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val tmp = IntArray(w * h)
        // Each round blurs rows from pixels into tmp, then columns from tmp back into pixels, so
        // the result ends up in pixels.
        repeat(3) {
            boxBlur(pixels, tmp, w, h, r, horizontal = true)
            boxBlur(tmp, pixels, w, h, r, horizontal = false)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        // drawColor blends source-over, so a translucent colour tints the blur rather than hiding
        // it.
        Canvas(bitmap).drawColor(overlayColor)
    }

    private fun pixel(src: IntArray, w: Int, len: Int, line: Int, i: Int, horizontal: Boolean): Int {
        // Clamps the index into the line, so the window repeats the edge pixel past either end.
        val c = i.coerceIn(0, len - 1)
        return if (horizontal) src[line * w + c] else src[c * w + line]
    }

    private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val len = if (horizontal) w else h
        // n is the window size, and each output channel is its window sum divided by n; with r = 2
        // the first pixel averages samples -2..2, where -2 and -1 both read pixel 0.
        val n = 2 * r + 1
        for (line in 0 until lines) {
            var alpha = 0
            var red = 0
            var green = 0
            var blue = 0
            for (i in -r..r) {
                val p = pixel(src, w, len, line, i, horizontal)
                alpha += p ushr 24
                red += (p shr 16) and 0xff
                green += (p shr 8) and 0xff
                blue += p and 0xff
            }
            for (i in 0 until len) {
                val out = ((alpha / n) shl 24) or ((red / n) shl 16) or ((green / n) shl 8) or (blue / n)
                if (horizontal) dst[line * w + i] = out else dst[i * w + line] = out
                // Slides the window one step by adding the entering sample and dropping the
                // leaving one, so each pixel costs the same work whatever r is.
                val add = pixel(src, w, len, line, i + r + 1, horizontal)
                val rem = pixel(src, w, len, line, i - r, horizontal)
                alpha += (add ushr 24) - (rem ushr 24)
                red += ((add shr 16) and 0xff) - ((rem shr 16) and 0xff)
                green += ((add shr 8) and 0xff) - ((rem shr 8) and 0xff)
                blue += (add and 0xff) - (rem and 0xff)
            }
        }
    }
}
