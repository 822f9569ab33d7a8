/*
 * Drives MentionSelectViewControllerImpl without an activity: its view is inflated into a bare
 * FrameLayout, and queries go through onQueryChanged. People come from the server started before
 * each test. The listener collects every picked profile and turns any reported error into a test
 * failure. A matching query must show one row with the sheet visible, clicking it must report the
 * profile, and a query with no match must empty the list and hide the sheet.
 */
package com.vk.mentions

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.dto.common.Attachment
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The mention suggestions sheet (used by the post composer) against the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class MentionSuggestionsTest {
    private lateinit var server: StubServer
    private val selected = ArrayList<MentionProfile>()

    private val listener = object : MentionSelectInterfaces {
        override fun onReset() = Unit
        override fun onAttachmentSelected(attach: Attachment) = Unit
        override fun onModelSelected(model: MentionProfile) { selected += model }
        // Throwing from onError makes any failed search fail the test at once.
        override fun onError(th: Throwable) = throw AssertionError(th)
        override fun onLoading(z: Boolean) = Unit
        override fun onHide() = Unit
        override fun onDismiss() = Unit
    }

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    /**
     * Alternates idling the main looper with short sleeps for up to 30 seconds. It returns quietly
     * on timeout, leaving the following assertions to report the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun typedNameShowsMatchingPeopleAndATapPicksOne() {
        val vc = MentionSelectViewControllerImpl(listener)
        val view = vc.createView(FrameLayout(RuntimeEnvironment.getApplication()))
        val list = view.findViewById<RecyclerView>(R.id.mentions_list)
        val sheet = view.findViewById<View>(R.id.mentions_sheet)

        // The search is asynchronous, so the list fills only after the server answers and the main
        // looper is idled.
        vc.onQueryChanged("mar")
        waitFor { list.adapter!!.itemCount > 0 }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, sheet.visibility)

        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creating and binding a holder for row 0 directly gives a view whose click runs the
        // adapter's own handler.
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, 0)
        holder.itemView.performClick()
        // The avatar is cleared before comparing, so only the id, names and screen name are
        // checked.
        assertEquals(listOf(MentionProfile(101, "Maria Sokolova", "Maria", null, "maria")), selected.map { it.copy(avatarUri = null) })

        // no one matches: the sheet closes instead of showing an empty list
        vc.onQueryChanged("zzz")
        // Waits for both the empty list and the hidden sheet, since they may change in separate
        // steps.
        waitFor { list.adapter!!.itemCount == 0 && sheet.visibility != View.VISIBLE }
        assertNotEquals(View.VISIBLE, sheet.visibility)
    }
}
