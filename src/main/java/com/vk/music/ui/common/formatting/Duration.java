/*
 * Named spans of time, each holding its length in seconds; week, month and year are built from the
 * day span as 7, 30 and 365 days.
 */
package com.vk.music.ui.common.formatting;

import java.util.concurrent.TimeUnit;

public enum Duration {

    MINUTE(TimeUnit.MINUTES.toSeconds(1)),
    HOUR(TimeUnit.HOURS.toSeconds(1)),
    DAY(TimeUnit.DAYS.toSeconds(1)),
    WEEK(DAY.getSeconds() * 7),
    MONTH(DAY.getSeconds() * 30),
    YEAR(DAY.getSeconds() * 365);

    private long seconds;

    Duration(long seconds) {
        this.seconds = seconds;
    }

    public long getSeconds() {
        return seconds;
    }
}
