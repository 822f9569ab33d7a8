/*
 * Shows the platform date picker inside a dialog fragment. newInstance and the setters only store
 * the starting day, earliest day and title in fields. onCreateDialog builds the picker from them
 * when the fragment is shown and forwards the chosen date to the listener.
 */
package com.fourmob.datetimepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Stand-in for the fourmob date picker dialog, which no registry serves: the platform's
 * DatePickerDialog in a DialogFragment, with the calls the app makes (newInstance, setTitle,
 * setVibrate, setMinDate: the earliest day that can be picked).
 */
public class CalendarDatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialog dialog, int year, int month, int day);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    /**
     * -1 means no earliest day; onCreateDialog applies a limit only when minDate is 0 or more.
     */
    private long minDate = -1;
    private String title;
    private boolean vibrate = true;

    /** A picker starting at year, month (0-based), day that reports the pick to listener. */
    public static CalendarDatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        CalendarDatePickerDialog dialog = new CalendarDatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    /** The earliest day that can be picked: day, month (0-based), year. */
    public void setMinDate(int day, int month, int year) {
        Calendar cal = Calendar.getInstance();
        // clear resets the time fields, so the limit is midnight of that day in the default time
        // zone rather than the current time of day.
        cal.clear();
        cal.set(year, month, day);
        minDate = cal.getTimeInMillis();
    }

    /** The title over the picker. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Whether a pick vibrates (the platform picker does not). */
    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker reports the month 0-based, as newInstance takes it; with a null listener a
        // pick does nothing.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, y, m, d) -> {
            if (listener != null) {
                listener.onDateSet(this, y, m, d);
            }
        }, year, month, day);
        if (minDate >= 0) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }
}
