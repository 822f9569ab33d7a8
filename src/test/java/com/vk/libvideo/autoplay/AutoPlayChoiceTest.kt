/*
 * Checks how the two play strategies pick one autoplay from the rows of a real RecyclerView laid
 * out under Robolectric. provider builds the list in a fresh activity, scrolls it and wraps it in
 * an AutoPlayProvider whose autoplays are dynamic proxies that answer only isStarted. The test
 * hands that provider and the bounds 1 and 3 to each strategy and compares the autoplay it
 * returns. Each provider call builds its own activity and list, so the three lists in the test
 * share no state.
 */
package com.vk.libvideo.autoplay

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.libvideo.VideoUI
import com.vk.libvideo.VideoUIHolder
import com.vk.libvideo.autoplay.j.ScreenCenterPlayStrategy
import com.vk.libvideo.autoplay.j.ScreenTopPlayStrategy
import com.vk.media.player.video.view.VideoTextureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/**
 * At mdpi one dp is one pixel, so the screen is 1080 by 1920 px and the 1000 by 1000 px list below
 * gets its full size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
class AutoPlayChoiceTest {

    /** An autoplay that reports only whether it has started. */
    private fun autoPlay(name: String, started: Boolean): AutoPlay =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AutoPlay::class.java)) { proxy, method, args ->
            when (method.name) {
                "isStarted" -> started
                "toString" -> name
                "hashCode" -> name.hashCode()
                "equals" -> proxy === args!![0]
                else -> if (method.returnType == Boolean::class.javaPrimitiveType) false else null
            }
        } as AutoPlay

    /**
     * Every row's VideoUI gives AutoPlayConfig.DEFAULT and no VideoTextureView, so rows differ
     * only in where they sit on screen and in their autoplay.
     */
    private class Holder(view: View) : RecyclerView.ViewHolder(view), VideoUIHolder.VideoViewHolder {
        private val ui = object : VideoUI {
            override fun getVideoConfig() = AutoPlayConfig.DEFAULT
            override fun getVideoView(): VideoTextureView? = null
        }

        override fun getVideoUI(): VideoUI = ui
    }

    /** A 1000 px list of 300 px items scrolled by 350 px, each item's autoplay as given. */
    private fun provider(autoPlays: List<AutoPlay?>): AutoPlayProvider {
        // A new activity for each call, taken through its lifecycle by setup, so every list gets
        // its own window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<Holder>() {
            // Rows are plain Views 300 px high and as wide as the list (-1 is MATCH_PARENT); the
            // holder carries no data, so binding does nothing.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, 300) })

            override fun onBindViewHolder(holder: Holder, position: Int) {}
            override fun getItemCount() = autoPlays.size
        }
        activity.setContentView(list, ViewGroup.LayoutParams(1000, 1000))
        // The first idle lets the list measure and lay out its rows; the scroll needs a second
        // idle so the new offset is laid out before any strategy reads the rows.
        shadowOf(Looper.getMainLooper()).idle()
        list.scrollBy(0, 350)
        shadowOf(Looper.getMainLooper()).idle()
        return object : AutoPlayProvider {
            // getOrNull gives null for a position past the list's end instead of throwing.
            override fun getAutoPlay(position: Int) = autoPlays.getOrNull(position)
            override fun getAutoPlayKey(position: Int) = "video$position"
            override fun getItemCount() = autoPlays.size
            override fun getRecyclerView() = list
            // Always 0, whatever the scroll; the rows to weigh are passed to selectAutoPlay
            // instead.
            override fun getVisiblePosition() = 0
        }
    }

    /**
     * The list's centre is at 500 px: row 2's centre at 400 is 100 px away and row 3's at 700 is
     * 200 px away, so the centre strategy picks v2. Row 1 shows only 250 of its 300 px, so the
     * first row shown whole is again row 2.
     */
    @Test
    fun choosesTheVideoToPlay() {
        // on screen: item 1 (250 of 300 px, centre 100), 2 (centre 400), 3 (centre 700), 4 (half, centre 1000)
        val items = listOf(autoPlay("v0", true), autoPlay("v1", true), autoPlay("v2", true), autoPlay("v3", true), autoPlay("v4", true))
        val provider = provider(items)

        // the centre strategy takes the item nearest the centre among those at least half visible
        assertEquals(items[2], ScreenCenterPlayStrategy().selectAutoPlay(provider, 1, 3)!!.autoPlay())
        // the top strategy takes the first that shows most
        assertEquals(items[2], ScreenTopPlayStrategy().selectAutoPlay(provider, 1, 3)!!.autoPlay())
        // a video that has not started is not chosen; nothing is chosen when none has started
        val idle = listOf(autoPlay("v0", false), autoPlay("v1", false), autoPlay("v2", false), autoPlay("v3", true), autoPlay("v4", false))
        // Only v3 has started, so rows 1 and 2 are passed over and row 3 is chosen although its
        // centre is 200 px from the list's.
        assertEquals(idle[3], ScreenCenterPlayStrategy().selectAutoPlay(provider(idle), 1, 3)!!.autoPlay())
        // Every autoplay reports false from isStarted, so selectAutoPlay returns null rather than
        // a row.
        assertNull(ScreenCenterPlayStrategy().selectAutoPlay(provider(List(5) { autoPlay("n$it", false) }), 1, 3))
    }
}
