/*
 * Builds a StatView and StatPresenter for video 3 of owner -2, starts the presenter and waits for
 * the adapter's rows. Rows are then matched by their text label. Heartbeats sent as users 101 and
 * 102 register them as viewers. The showViewers flag chooses between a list of viewer rows and a
 * unique-viewers counter.
 */
package com.vk.libvideo.live

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.dto.video.VideoOwner
import com.vk.libvideo.R
import com.vk.libvideo.live.views.stat.StatAdapter
import com.vk.libvideo.live.views.stat.StatPresenter
import com.vk.libvideo.live.views.stat.StatView
import com.vtosters.stubs.Params
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The live's statistics, as its owner sees them: the counters from the server, then who watched it. */
@RunWith(RobolectricTestRunner::class)
class LiveStatTest {
    /**
     * The server starts in the field initializer, so each test instance gets its own server; the
     * teardown stops it.
     */
    private val server = ApiStandIn.start()

    @After
    fun stop() {
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    /**
     * Each call makes a fresh view and presenter, so the rows reflect the server's state at the
     * moment of the call.
     */
    private fun rows(showViewers: Boolean): List<StatAdapter.Item> {
        val view = StatView(RuntimeEnvironment.getApplication())
        val presenter = StatPresenter(VideoOwner(null, 3, -2), showViewers, 300, 0, 0, null, view)
        presenter.start()
        ApiStandIn.idleUntil { presenter.adapter.items.isNotEmpty() }
        // The presenter must have set its adapter on the view's viewers list.
        assertEquals(presenter.adapter, view.findViewById<RecyclerView>(R.id.live_viewers_recycler).adapter)
        return presenter.adapter.items
    }

    @Test
    fun countsTheLiveAndListsWhoWatched() {
        // nobody watched yet: the viewers' part says so
        val none = rows(true)
        // With no viewers, the last row is of the EMPTY type.
        assertEquals(StatAdapter.Type.EMPTY, none.last().type)
        val views = none.first { it.text == "Views" }
        assertEquals(300, views.count)
        assertEquals(2, none.first { it.text == "Comments" }.count)
        assertEquals("00:00", none.first { it.text == "Duration" }.value)

        // two came: both listed; without the viewers' part the unique viewers are counted instead
        server.call("video.liveHeartbeat", Params(mutableMapOf("owner_id" to "-2", "video_id" to "3"), 101))
        server.call("video.liveHeartbeat", Params(mutableMapOf("owner_id" to "-2", "video_id" to "3"), 102))
        val two = rows(true)
        // The ids are sorted because the test does not fix the order of the viewer rows.
        assertEquals(listOf(101, 102), two.filter { it.type == StatAdapter.Type.USER }.map { it.profile!!.uid }.sorted())
        val counted = rows(false)
        assertEquals(0, counted.count { it.type == StatAdapter.Type.USER || it.type == StatAdapter.Type.EMPTY })
        assertEquals(300, counted.first { it.text == "Unique viewers" }.count)
    }
}
