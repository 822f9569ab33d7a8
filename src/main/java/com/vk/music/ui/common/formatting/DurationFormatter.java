/*
 * Turns a length in seconds into display text in three forms: a clock string, localized hours and
 * minutes, and localized hours, minutes and seconds. Each method splits the seconds the same way.
 * It takes whole hours with the Duration spans, then takes minutes and leftover seconds from the
 * remainder. It picks a shorter form when there is less than an hour.
 */
package com.vk.music.ui.common.formatting;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.vtosters.lite.R;

import java.util.Locale;

public final class DurationFormatter {
    @NonNull
    public static CharSequence formatClock(long duration) {
        String formatDuration = null;
        // Integer division floors the hour count, so 3599 seconds gives 0 hours and takes the
        // shorter branch.
        int hours = (int) (duration / Duration.HOUR.getSeconds());
        if (hours > 0) {
            int minutes = (int) ((duration - hours * Duration.HOUR.getSeconds()) / Duration.MINUTE.getSeconds());
            int seconds = (int) (duration - hours * Duration.HOUR.getSeconds() - minutes * Duration.MINUTE.getSeconds());
            // Example: 3725 seconds gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 5 seconds,
            // formatted as 01:02:05.
            formatDuration = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            int minutes = (int) (duration / Duration.MINUTE.getSeconds());
            int seconds = (int) (duration - minutes * Duration.MINUTE.getSeconds());

            // Without hours the minutes are not padded, so 125 seconds becomes 2:05 and 59 seconds
            // becomes 0:59.
            formatDuration = String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
        }
        return formatDuration == null ? "" : formatDuration;
    }

    @NonNull
    public static CharSequence formatHoursMinutes(Context context, long duration) {
        String text = null;
        // Leftover seconds are dropped in this form; only whole hours and minutes appear.
        final int hours = (int) (duration / Duration.HOUR.getSeconds());
        if (hours > 0) {
            final int minutes = (int) ((duration - hours * Duration.HOUR.getSeconds()) / Duration.MINUTE.getSeconds());
            text = context.getResources().getQuantityString(R.plurals.music_hours, hours, hours);
            // A zero minute part is left out, so 7200 seconds shows only the hours string.
            if (minutes > 0) {
                text += " " + context.getResources().getQuantityString(R.plurals.music_minutes, minutes, minutes);
            }
        } else {
            final int minutes = (int) (duration / Duration.MINUTE.getSeconds());
            if (minutes > 0) {
                text = context.getResources().getQuantityString(R.plurals.music_minutes, minutes, minutes);
            }
        }
        // Under a full minute neither branch sets text, so 45 seconds returns an empty string.
        return text == null ? "" : text;
    }

    @NonNull
    public static CharSequence formatHoursMinutesSeconds(Context context, long duration) {
        String formatDuration = null;
        int hours = (int) (duration / Duration.HOUR.getSeconds());
        Resources resources = context.getResources();

        // Unlike formatHoursMinutes, zero parts are kept: 3600 seconds yields the hours,
        // zero-minutes and zero-seconds plural strings joined by spaces.
        if (hours > 0) {
            int minutes = (int) ((duration - hours * Duration.HOUR.getSeconds()) / Duration.MINUTE.getSeconds());
            int seconds = (int) (duration - hours * Duration.HOUR.getSeconds() - minutes * Duration.MINUTE.getSeconds());
            String hoursString = resources.getQuantityString(R.plurals.music_hours, hours, hours);
            String minutesString = resources.getQuantityString(R.plurals.music_minutes, minutes, minutes);
            String secondsString = resources.getQuantityString(R.plurals.music_seconds, seconds, seconds);
            formatDuration = String.format(Locale.getDefault(), "%s %s %s", hoursString, minutesString, secondsString);
        } else {
            int minutes = (int) (duration / Duration.MINUTE.getSeconds());
            int seconds = (int) (duration - minutes * Duration.MINUTE.getSeconds());
            String minutesString = resources.getQuantityString(R.plurals.music_minutes, minutes, minutes);
            String secondsString = resources.getQuantityString(R.plurals.music_seconds, seconds, seconds);

            formatDuration = String.format(Locale.getDefault(), "%s %s", minutesString, secondsString);
        }

        return formatDuration == null ? "" : formatDuration;
    }
}
