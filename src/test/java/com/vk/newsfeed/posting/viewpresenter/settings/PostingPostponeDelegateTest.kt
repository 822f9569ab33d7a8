package com.vk.newsfeed.posting.viewpresenter.settings

import android.app.DatePickerDialog
import android.content.ComponentName
import android.os.Binder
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date

/** Choosing the moment of a postponed post. */
@RunWith(RobolectricTestRunner::class)
class PostingPostponeDelegateTest {

    @Before
    fun bindEngineService() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, "com.vk.im.engine.synchelper.ImEngineSyncService"), Binder())
    }

    @Test
    fun onlyAMomentToComeIsAllowed() {
        val past = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        val future = Calendar.getInstance().apply { add(Calendar.MINUTE, 5) }
        assertFalse(PostingPostponeDelegateUtils.isDateAllowed(past))
        assertTrue(PostingPostponeDelegateUtils.isDateAllowed(future))
    }

    @Test
    fun aDayPickedInTheDatePickerIsReportedOnOk() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val delegate = PostingPostponeDelegate(activity, activity.fragmentManager)
        var reported: Date? = null
        delegate.setDateChangeListener { reported = it }
        delegate.show(null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val dateText = dialog.window!!.decorView.findViewWithTag<TextView>("posting_postpone_settings_date_text")

        dateText.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.fragmentManager.findFragmentByTag(CalendarDatePickerDialog::class.java.name) as CalendarDatePickerDialog
        val year = Calendar.getInstance()[Calendar.YEAR] + 1
        (picker.dialog as DatePickerDialog).apply {
            updateDate(year, Calendar.MARCH, 8)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dateText.text.startsWith("8 "))

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val day = Calendar.getInstance().apply { time = reported!! }
        assertEquals(listOf(year, Calendar.MARCH, 8), listOf(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH]))
    }
}
