/*
 * Writes an 8×6 PNG into the cache directory, loads it through VKImageLoader's Rx pipeline, and
 * checks its size. It then has a VKCircleImageView load the same URI and checks that the view got
 * a controller. Native graphics mode makes the PNG encoding and decoding real.
 */
package com.vk.im.ui

import android.graphics.Bitmap
import android.net.Uri
import com.vk.imageloader.VKImageLoader
import com.vk.imageloader.view.VKCircleImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoaderTest {

    @Test
    fun bitmapLoadsThroughThePipelineAndAViewGetsItsController() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "avatar.png")
        file.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // blockingFirst waits for the first bitmap. The 20-second timeout turns a stalled load
        // into an error instead of a hang.
        val bitmap = VKImageLoader.loadBitmap(Uri.fromFile(file)).timeout(20, TimeUnit.SECONDS).blockingFirst()
        assertEquals(8, bitmap.width)
        assertEquals(6, bitmap.height)
        val view = VKCircleImageView(app)
        view.load(Uri.fromFile(file).toString())
        assertNotNull(view.controller)
    }
}
