/*
 * Launches the app once for a person to look at, not to assert anything. It prints the visible
 * texts as an indented tree, then lays out the window at 1080x1920 and draws it into a bitmap
 * saved as PNG. NATIVE graphics mode is what lets root.draw fill the bitmap with real pixels; in
 * Robolectric's legacy mode drawing leaves it blank. The sync service is bound before the server
 * starts and the activity launches, so the printed bgSyncMode reflects that setup.
 */
package com.vkontakte.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command (not part of the test run): starts the server's stand-in (stubs/) and
 * points the API client at it, binds the app's sync service (the engine's sync runs), launches MainActivity
 * under Robolectric, prints the texts the screen shows and writes a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        ApiStandIn.bindSyncService(sync = true)
        val server = ApiStandIn.start()
        println("=== server stand-in on ${server.address()}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work posted during setup, such as fragment transactions, before the texts are
        // read.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        // bgSyncMode is null when the engine has no background sync, and that prints as "not
        // running".
        println("=== the engine's sync (long poll, account sync): ${ImEngineHolder.getInstance().bgSyncMode ?: "not running"}")
        println("=== MainActivity shows:")
        printTexts(root, "")
        // Measured and laid out at exactly the bitmap's size, so the drawn window fills the
        // 1080x1920 image.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The screenshot.file system property overrides the path. The default is relative to the
        // working directory.
        val out = File(System.getProperty("screenshot.file", "target/screenshot.png"))
        // parentFile is null for a bare file name, and then there is no folder to create.
        out.parentFile?.mkdirs()
        // PNG is lossless, so Android ignores the quality value of 100.
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${out.absolutePath}")
        server.stop()
    }

    /**
     * Skips whole subtrees that are INVISIBLE or GONE. It prints non-empty TextView texts with two
     * more spaces of indent for each level.
     */
    private fun printTexts(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), "$indent  ")
    }
}
