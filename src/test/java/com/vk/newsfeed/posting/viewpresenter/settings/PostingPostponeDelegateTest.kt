/*
 * Tests when a postponed post may be scheduled: the isDateAllowed check, the delegate's dialog
 * with its date picker, and the settings presenter's default schedule. bindEngineService binds the
 * sync service before each test. The dialog tests build a plain AppCompatActivity and use its
 * framework fragmentManager, where CalendarDatePickerDialog is added. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so the test acts on whichever dialog was shown last. Presenters
 * get their view parts from stub, a dynamic proxy.
 */
package com.vk.newsfeed.posting.viewpresenter.settings

import com.vk.api.ApiStandIn
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fourmob.datetimepicker.date.CalendarDatePickerDialog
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
import com.vk.newsfeed.posting.PostingContractsSettingsView
import com.vk.newsfeed.posting.PostingFragmentView
import com.vk.newsfeed.posting.PostingInteractor
import com.vk.newsfeed.posting.PostingPresenter
import java.lang.reflect.Proxy
import java.util.Calendar
import java.util.Date

/** Choosing the moment of a postponed post. */
@RunWith(RobolectricTestRunner::class)
class PostingPostponeDelegateTest {

    @Before
    fun bindEngineService() {
        ApiStandIn.bindSyncService()
    }

    @Test
    fun onlyAMomentToComeIsAllowed() {
        val past = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        val future = Calendar.getInstance().apply { add(Calendar.MINUTE, 5) }
        // One minute back is refused; five minutes ahead is allowed.
        assertFalse(PostingPostponeDelegateUtils.isDateAllowed(past))
        assertTrue(PostingPostponeDelegateUtils.isDateAllowed(future))
    }

    @Test
    fun aDayPickedInTheDatePickerIsReportedOnOk() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val delegate = PostingPostponeDelegate(activity, activity.fragmentManager)
        var reported: Date? = null
        delegate.setDateChangeListener { reported = it }
        // show(null) opens the dialog with no preset date.
        delegate.show(null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The date field is found by its tag inside the dialog's decor view.
        val dateText = dialog.window!!.decorView.findViewWithTag<TextView>("posting_postpone_settings_date_text")

        dateText.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker is found under its class name as the fragment tag.
        val picker = activity.fragmentManager.findFragmentByTag(CalendarDatePickerDialog::class.java.name) as CalendarDatePickerDialog
        // March 8 of next year is always in the future, whatever today's date.
        val year = Calendar.getInstance()[Calendar.YEAR] + 1
        (picker.dialog as DatePickerDialog).apply {
            updateDate(year, Calendar.MARCH, 8)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The label must start with the day number and a space.
        assertTrue(dateText.text.startsWith("8 "))

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val day = Calendar.getInstance().apply { time = reported!! }
        // Only year, month and day are compared, so the time of day doesn't matter.
        assertEquals(listOf(year, Calendar.MARCH, 8), listOf(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH]))
    }

    /** A view part that answers every call with nothing. */
    private inline fun <reified T> stub(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
        when (m.returnType) {
            // A null returned for a primitive boolean or int makes the proxy call throw, so these
            // get false and 0.
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            else -> null
        }
    } as T

    /** OK in the composer's "publish later" dialog schedules the post, by default four hours ahead. */
    @Test
    fun okInThePostponeDialogSchedulesThePost() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val interactor = PostingInteractor.getInstance()
        val post = PostingPresenter(stub<PostingFragmentView>(), interactor)
        // The settings presenter works on the post presenter it wraps.
        val settings = SettingsPostingPresenter(post, stub<PostingContractsSettingsView>())
        settings.setPostponeDelegate(PostingPostponeDelegate(activity, activity.fragmentManager))
        assertFalse(post.isScheduled())

        // Here this brings up the postpone dialog, whose OK is pressed next.
        settings.hideSchedulePanel()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(post.isScheduled())
        // A four-hour default read a few milliseconds later comes out just under four hours, so
        // the check allows anything above three hours and up to exactly four.
        val ahead = post.getScheduledAt()!!.time - System.currentTimeMillis()
        assertTrue(ahead > 3 * 3600_000L && ahead <= 4 * 3600_000L)
        // Only the singleton is released; no draft is deleted here.
        PostingInteractor.release()
    }
}
