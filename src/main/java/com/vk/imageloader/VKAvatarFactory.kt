/*
 * Turns an avatar URL into a Bitmap by loading it into an offscreen VKCircleImageView and drawing
 * that view onto a canvas. The calling thread starts the load on the UI thread. It then blocks on
 * a latch until the load callback fires, whether the load succeeds or fails. On success the view
 * is laid out at the preview size and drawn into a new bitmap. If the bitmap is not square, it is
 * resized to the shorter side.
 */
package com.vk.imageloader

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import androidx.annotation.WorkerThread
import com.vk.core.util.AppContextHolder
import com.vk.core.util.BitmapUtils
import com.vk.core.util.ThreadUtils
import com.vk.imageloader.view.VKCircleImageView
import java.util.concurrent.CountDownLatch
import kotlin.math.min

object VKAvatarFactory {

    /**
     * Blocks until loading finishes. Returns null when the load fails or when
     * BitmapUtils.createBitmap gives no bitmap.
     */
    @WorkerThread
    @SuppressLint("WrongThread")
    fun createAvatar(url: String): Bitmap? {
        val testLoader = AvatarView()
        return testLoader.renderBitmap(url)
    }

    private class AvatarView : VKCircleImageView(AppContextHolder.context) {

        fun renderBitmap(s: String): Bitmap? {
            var result: Bitmap? = null

            val latch: CountDownLatch = CountDownLatch(1)
            setOnLoadCallback(object: OnLoadCallback {
                override fun onLoadSuccess(
                    previewWidth: Int,
                    previewHeight: Int
                ) {
                    // The view is never attached to a window, so laying it out at the preview size
                    // is what gives it bounds to draw into.
                    measure(previewWidth, previewHeight)
                    layout(0, 0, previewWidth, previewHeight)

                    result = BitmapUtils.createBitmap(previewWidth, previewHeight)
                    result?.let { bitmap ->
                        val canvas = Canvas(bitmap)
                        // Cleared first so that pixels the circular view does not paint stay
                        // transparent.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        this@AvatarView.draw(canvas)
                    }

                    // For a 200x120 preview, the bitmap is resized to 120x120.
                    if (previewWidth != previewHeight) {
                        val minimalSide: Int = min(previewWidth, previewHeight)
                        result = BitmapUtils.resize(result, minimalSide, minimalSide)
                    }

                    latch.countDown()
                }

                // Failure also releases the latch, which leaves result null.
                override fun onLoadFailed() = latch.countDown()
            })
            ThreadUtils.runOnUiThread {
                // Called by hand because no window ever attaches this view.
                onAttachedToWindow()
                load(s)
            }

            // Waits with no timeout until one of the two callbacks counts down.
            latch.await()

            return result
        }

        // The view is rendered offscreen, so its drawable is made visible by hand
        override fun onAttachedToWindow() {
            // Done before super so the image shows at once with no fade, and draw() captures the
            // final frame.
            hierarchy.topLevelDrawable.setVisible(true, true)
            hierarchy.fadeDuration = 0
            super.onAttachedToWindow()
        }
    }
}
