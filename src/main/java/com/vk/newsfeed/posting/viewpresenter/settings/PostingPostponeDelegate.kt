/*
 * Lets the user pick a postponed publication date and time in an alert dialog and reports the
 * confirmed value through a listener. show seeds postponeDate, builds the dialog, then finds the
 * date and time text views by tag and wires them to the date and time pickers. Each picker
 * callback merges its fields into postponeDate and checks the result with
 * PostingPostponeDelegateUtils.isDateAllowed; on success it stores and re-renders the date,
 * otherwise it shows an error toast. The positive button passes postponeDate, or defaultDate when
 * it is null, to the listener set by setDateChangeListener.
 */
package com.vk.newsfeed.posting.viewpresenter.settings

import android.app.Dialog
import android.app.FragmentManager
import android.content.Context
import android.widget.TextView
import com.fourmob.datetimepicker.date.CalendarDatePickerDialog
import com.fourmob.datetimepicker.time.RadialTimePickerDialog
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.drawable.VkUiDrawableHelper
import com.vk.core.util.TimeUtils
import com.vk.core.util.ToastUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PostingPostponeDelegate(
    private val context: Context,
    private val fm: FragmentManager
) {
    companion object {
        /**
         * Shared by every instance; the pattern gives 24-hour text such as 09:05, in the locale
         * that was current when the class was loaded.
         */
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    }

    /**
     * The date being edited; show sets it before any picker can open, and both pickers start from
     * it and merge their fields into it.
     */
    private var postponeDate: Date? = null
    private var dateChangeListener: ((Date) -> Unit)? = null
    private var dateText: TextView? = null
    private var timeText: TextView? = null

    /**
     * Computed once, on first use, then fixed for this delegate's life: now plus four hours with
     * seconds zeroed, so 13:20:45 becomes 17:20:00.
     */
    private val defaultDate: Date by lazy {
        TimeUtils.getCurrentCalendar()
            .apply {
                add(Calendar.HOUR, 4)
                set(Calendar.SECOND, 0)
            }
            .time
    }

    private val dateSetListener: CalendarDatePickerDialog.OnDateSetListener by lazy {
        CalendarDatePickerDialog.OnDateSetListener { _, year, month, day ->
            val cal = TimeUtils.getCurrentCalendar()
                .apply {
                    // Keeps postponeDate's time of day and replaces only the day; the month is
                    // used as given, matching the zero-based Calendar.MONTH the picker was opened
                    // with.
                    time = postponeDate
                    set(year, month, day)
                }

            // A rejected date only raises a toast; postponeDate and the shown text stay as they
            // were.
            if (PostingPostponeDelegateUtils.isDateAllowed(cal)) {
                updatePostponeDate(cal.time)
            } else {
                ToastUtils.showToast(R.string.error)
            }
        }
    }

    private val timeSetListener: RadialTimePickerDialog.OnTimeSetListener by lazy {
        RadialTimePickerDialog.OnTimeSetListener { _, hour, minute ->
            val cal = TimeUtils.getCurrentCalendar()
                .apply {
                    // Keeps the chosen day and replaces hour and minute; zeroing seconds keeps
                    // whole minutes, like defaultDate.
                    time = postponeDate
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, minute)
                    set(Calendar.SECOND, 0)
                }

            if (PostingPostponeDelegateUtils.isDateAllowed(cal)) {
                updatePostponeDate(cal.time)
            } else {
                ToastUtils.showToast(R.string.error)
            }
        }
    }

    private fun updatePostponeDate(date: Date?) {
        postponeDate = date
        renderDate(date)
    }

    private fun renderDate(date: Date?) {
        // A null date displays defaultDate without storing it.
        val date2render = date ?: defaultDate
        val formattedDate =
            StringBuilder(TimeUtils.formatDate((date2render.time / 1000).toInt()))
        // Upper-cases only the first character of the formatted date.
        formattedDate.setCharAt(0, Character.toUpperCase(formattedDate[0]))
        dateText?.text = formattedDate.toString()
        timeText?.text = timeFormat.format(date2render)
    }

    private fun showDatePicker() {
        val now = Calendar.getInstance()
        val cal = Calendar.getInstance()
            .apply {
                time = postponeDate
            }
        CalendarDatePickerDialog.newInstance(dateSetListener, cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
            .apply {
                // The picker opens on postponeDate's day, but days before today cannot be chosen;
                // the arguments go in day, month, year order.
                setMinDate(now[Calendar.DAY_OF_MONTH], now[Calendar.MONTH], now[Calendar.YEAR])
                setTitle(this@PostingPostponeDelegate.context.getString(R.string.choose_time_scheme))
                setVibrate(false)
            }
            .show(fm, CalendarDatePickerDialog::class.java.name)
    }

    private fun showTimePicker() {
        val cal = Calendar.getInstance()
            .apply {
                time = postponeDate
            }
        // Opens at postponeDate's hour and minute; the true argument asks for the 24-hour dial,
        // consistent with timeFormat.
        RadialTimePickerDialog.newInstance(
            timeSetListener,
            cal[Calendar.HOUR_OF_DAY],
            cal[Calendar.MINUTE],
            true
        )
            .apply {
                setTitle(this@PostingPostponeDelegate.context.getString(R.string.choose_time_scheme))
                setVibrate(false)
            }
            .show(fm, RadialTimePickerDialog::class.java.name)
    }

    fun show(date: Date?) {
        // Must come first: both pickers assign postponeDate into a Calendar, so it has to be
        // non-null before they can open. Each call resets the date, so edits left by a cancelled
        // dialog are discarded.
        updatePostponeDate(date ?: defaultDate)

        val dialog: Dialog = VkAlertDialog.Builder(context)
            .setTitle(R.string.posting_postpone_settings_dialog_title)
            .setPositiveButton(R.string.ok) { _, _ ->
                dateChangeListener?.invoke(postponeDate ?: defaultDate)
            }
            .setNegativeButton(R.string.cancel, null)
            .setView(R.layout.posting_postpone_settings_dialog)
            .show()

        // The views exist only once the dialog is shown, so they are looked up afterwards by tag;
        // a missing tag leaves the field null and that picker unreachable.
        dateText = dialog.window?.decorView?.run {
            findViewWithTag<TextView>("posting_postpone_settings_date_text")?.apply {
                background = VkUiDrawableHelper.createSelectableBackground(this@PostingPostponeDelegate.context)
                setOnClickListener {
                    showDatePicker()
                }
            }
        }

        timeText = dialog.window?.decorView?.run {
            findViewWithTag<TextView>("posting_postpone_settings_time_text")?.apply {
                background = VkUiDrawableHelper.createSelectableBackground(this@PostingPostponeDelegate.context)
                setOnClickListener {
                    showTimePicker()
                }
            }
        }

        // Repeats the render from updatePostponeDate, because dateText and timeText were still
        // unset or held a previous dialog's views at that point; a null date again shows
        // defaultDate.
        renderDate(date)
    }

    fun setDateChangeListener(listener: ((Date) -> Unit)?) {
        dateChangeListener = listener
    }
}
