/*
 * Shows the platform time picker inside a dialog fragment, starting at the stored hour and minute
 * in 12- or 24-hour mode, and passes the chosen time to the listener.
 */
package com.fourmob.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

/**
 * Stand-in for the fourmob time picker dialog, which no registry serves: the platform's
 * TimePickerDialog in a DialogFragment, with the calls the app makes (newInstance, setTitle,
 * setVibrate).
 */
public class RadialTimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hour;
    private int minute;
    /**
     * Chooses the 24-hour clock face; false shows AM/PM.
     */
    private boolean is24Hour;
    private String title;
    private boolean vibrate = true;

    /** A picker starting at hour:minute that reports the pick to listener. */
    public static RadialTimePickerDialog newInstance(OnTimeSetListener listener, int hour, int minute, boolean is24Hour) {
        RadialTimePickerDialog dialog = new RadialTimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hour;
        dialog.minute = minute;
        dialog.is24Hour = is24Hour;
        return dialog;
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
        // The hour arrives as 0 to 23 whatever the face; with a null listener a pick does nothing.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), (view, h, m) -> {
            if (listener != null) {
                listener.onTimeSet(this, h, m);
            }
        }, hour, minute, is24Hour);
        // Without setTitle the platform dialog keeps its own title.
        if (title != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }
}
