package com.vk.location;

import android.location.Location;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public final class LocationExt {

    // Returns the age of the Location in milliseconds.
    public static final long getAgeMillis(Location location) {
        // Both timestamps come from the elapsed-realtime clock, so the age does not change when
        // the wall-clock time is changed. Nanoseconds are truncated to whole milliseconds.
        return TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos());
    }

    // Checks whether the age of the Location in milliseconds is less than fresherThan.
    public static final boolean isFresherThan(Location location, long fresherThan) {
        // The comparison is strict: a location whose age exactly equals fresherThan is not
        // fresher.
        return getAgeMillis(location) < fresherThan;
    }
}
