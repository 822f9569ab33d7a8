/*
 * Tests PopupVc and DialogActionsVcByView under Robolectric. Each test gets a fresh activity and
 * PopupVc from start, drives a popup through its public calls, and reads the result back from the
 * shown dialog or view. The message menu is read from the latest AlertDialog Robolectric recorded.
 * The delayed progress is timed on the main looper's test clock. The dialog actions list is
 * inflated from a ViewStub inside a bare FrameLayout. Clicks on the menu post work to the main
 * looper, so the test idles it before checking what the callback received.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import com.vk.api.ApiStandIn
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.vk.im.ui.R
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.q.h.c.a.DialogActionsVcByView
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.im.ui.views.dialog_actions.DialogActionsListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The messaging screens' popups: the message menu and the delayed progress. */
@RunWith(RobolectricTestRunner::class)
class PopupsTest {

    private lateinit var activity: AppCompatActivity
    private lateinit var popups: PopupVc

    @Before
    fun start() {
        // Bound before the activity is created; since @Before runs per test, no dialog or PopupVc
        // carries over from one test to the next.
        ApiStandIn.bindSyncService()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        popups = PopupVc(activity)
    }

    @Test
    fun theMessageMenuKeepsItsOwnOrderAndReportsThePick() {
        var picked: MsgAction? = null
        // The input order is DELETE, REPLY, COPY; the assertion below shows the menu lays the
        // actions out in its own order, not the caller's.
        popups.msg.showMsgActions(listOf(MsgAction.DELETE, MsgAction.REPLY, MsgAction.COPY), { picked = it }, null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        val labels = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        assertEquals(listOf("Reply", "Copy", "Delete"), labels)
        // Position 2 holds the third label, Delete, so the callback must get DELETE even though
        // DELETE came first in the input list.
        list.performItemClick(list, 2, 2)
        // The pick reaches the callback only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MsgAction.DELETE, picked)
    }

    @Test
    fun anEmptyMenuIsNotShown() {
        // An empty list yields no dialog at all, so isMsgActionsShowing stays false instead of an
        // empty menu appearing.
        popups.msg.showMsgActions(emptyList(), {}, null)
        assertFalse(popups.msg.isMsgActionsShowing())
    }

    @Test
    fun aDelayedProgressDismissedBeforeItsDelayNeverShows() {
        // scheduleProgress only arms a delayed show, so right after the call nothing is showing.
        popups.common.scheduleProgress(messageRes = R.string.vkim_loading, cancelable = true)
        assertFalse(popups.common.isProgressShowing)
        // Dismissing before the delay cancels the pending show: a full second of looper time later
        // it is still hidden.
        popups.common.dismissProgress()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(popups.common.isProgressShowing)

        // Left alone, the same call shows the progress within one second of looper time, so the
        // delay is shorter than that.
        popups.common.scheduleProgress(messageRes = R.string.vkim_loading, cancelable = true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(popups.common.isProgressShowing)
    }

    @Test
    fun theDialogActionsListReportsThePickAndHidesOnlyWhatIsShown() {
        val parent = FrameLayout(activity)
        // The controller inflates its layout from a stub with id dialog_actions_stub, so a parent
        // holding only that stub is enough.
        parent.addView(ViewStub(activity).apply { id = R.id.dialog_actions_stub; layoutResource = R.layout.vkim_dialog_actions })
        val actions = DialogActionsVcByView(parent)
        // hide returns false when nothing is shown yet.
        assertFalse(actions.hide(false))

        var picked: DialogAction? = null
        actions.showActionsWithAnimation(listOf(DialogAction.MARK_AS_READ, DialogAction.CLEAR_HISTORY), { picked = it }, false)
        assertTrue(actions.isVisible())
        val list = parent.findViewById<DialogActionsListView>(R.id.dialog_actions_list_content)
        (list.getChildAt(1) as TextView).performClick()
        assertEquals(DialogAction.CLEAR_HISTORY, picked)

        // hide reports true only when it actually hid something, so a second call in a row returns
        // false.
        assertTrue(actions.hide(false))
        assertFalse(actions.isVisible())
        assertFalse(actions.hide(false))
    }
}
