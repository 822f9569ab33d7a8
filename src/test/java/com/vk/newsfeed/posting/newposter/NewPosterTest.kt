/*
 * Opens NewPosterFragment inside MainActivity through NewPosterFragmentBuilder with a starting
 * text and walks through it. The add_text button launches PhotoVideoAttachActivity, and its
 * results are fed back by calling onActivityResult directly. A colour is then picked, and cancel
 * leaves one saved image under the cache. Before each test, rx makes the computation and io
 * schedulers trampoline on the calling thread, so background work finishes inside the call and
 * idle() only has to drain the main looper; reset restores the defaults afterwards.
 */
package com.vk.newsfeed.posting.newposter

import com.vk.api.ApiStandIn
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.attachpicker.PhotoVideoAttachActivity
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** The poster editor, opened from the app's start through its builder. */
@RunWith(RobolectricTestRunner::class)
class NewPosterTest {

    @Before
    fun rx() {
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Writes a real JPEG of the given size with ImageIO to a temp file; a new BufferedImage is all
     * zero, so the picture is black.
     */
    private fun photo(width: Int, height: Int): Uri {
        val file = File.createTempFile("photo", ".jpg")
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
        return Uri.fromFile(file)
    }

    @Test
    fun pickAPhotoAndAColourThenSaveThePoster() {
        ApiStandIn.bindSyncService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        NewPosterFragmentBuilder().withText("Hello").open(activity)
        idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as NewPosterFragment
        val root = fragment.requireView()
        assertEquals("Hello", root.findViewById<TextView>(R.id.title).text.toString())

        root.findViewById<View>(R.id.add_text).performClick()
        // Robolectric records the launched intent instead of starting the activity, so no result
        // comes back unless the test delivers one.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PhotoVideoAttachActivity::class.java.name, picker.intent.component!!.className)

        // Too small for a poster: a hint, no background
        fragment.onActivityResult(10, Activity.RESULT_OK, Intent().setData(photo(300, 200)))
        idle()
        // The small photo leaves the content hidden.
        assertEquals(View.GONE, root.findViewById<View>(R.id.content).visibility)

        // A 1200×900 photo is accepted and shows the content and the colour strip.
        fragment.onActivityResult(10, Activity.RESULT_OK, Intent().setData(photo(1200, 900)))
        idle()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.content).visibility)
        val colors = root.findViewById<RecyclerView>(R.id.colors)
        assertEquals(View.VISIBLE, colors.visibility)
        @Suppress("UNCHECKED_CAST")
        val adapter = colors.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A holder of view type 0 is created and bound to position 2 by hand, with no layout pass
        // needed.
        val red = adapter.createViewHolder(colors, 0).also { adapter.bindViewHolder(it, 2) }
        red.itemView.performClick()
        // Tapping the item sets the title to that position's colour.
        assertEquals(0xffe64646.toInt(), root.findViewById<TextView>(R.id.title).currentTextColor)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-tap lock
        // Cancel still leaves exactly one non-empty file in cache/images and closes the editor.
        root.findViewById<View>(R.id.cancel).performClick()
        idle()
        val saved = File(activity.cacheDir, "images").listFiles()!!
        assertEquals(1, saved.size)
        assertTrue(saved[0].length() > 0)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) !is NewPosterFragment)
    }
}
