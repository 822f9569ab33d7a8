/*
 * Feeds SpectatorsPresenter two LiveSpectators updates directly, with no server, and reads the
 * viewer count from SpectatorsView. The first update has a status that is counted; the second has
 * one that must be ignored.
 */
package com.vk.libvideo.live

import android.widget.TextView
import com.vk.dto.common.VideoFile
import com.vk.dto.group.Group
import com.vk.dto.live.LiveSpectators
import com.vk.libvideo.R
import com.vk.libvideo.live.views.spectators.SpectatorsPresenter
import com.vk.libvideo.live.views.spectators.SpectatorsView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The live's header counts the viewers only from heartbeats whose status says the live goes on (2, 5, 6). */
@RunWith(RobolectricTestRunner::class)
class SpectatorsHeaderTest {
    @Test
    fun countsViewersOnlyWhileTheLiveGoesOn() {
        val view = SpectatorsView(RuntimeEnvironment.getApplication())
        val live = VideoFile(-2, 3).apply { liveFlag = 1 }
        val presenter = SpectatorsPresenter(live, null, Group().apply { name = "Music Club" }, true, view)
        val viewers = view.findViewById<TextView>(R.id.liveSpectatorsViewers)

        presenter.onSpectatorsUpdated(LiveSpectators().apply { status = 2; currentViewers = 12345 })
        // 12345 is shown grouped, with a non-breaking space as the thousands separator.
        assertEquals("12\u00A0345", viewers.text.toString())
        // any other status (the live ended, not started) leaves the count as it was
        presenter.onSpectatorsUpdated(LiveSpectators().apply { status = 3; currentViewers = 1 })
        // The status-3 update carries 1 viewer, yet the text still shows the earlier count.
        assertEquals("12\u00A0345", viewers.text.toString())
    }
}
