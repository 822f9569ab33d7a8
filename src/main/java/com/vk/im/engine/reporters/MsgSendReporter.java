/*
 * Turns a message's SendStats into one im_msg_send event. The send steps fill a SendStats with
 * times read from clock() and with context such as the attachments and the network.
 * reportSendStats then turns pairs of times into durations, leaving a duration null when either
 * end was never stamped. The online flag is read when the report is made unless a result code is
 * passed in.
 */
package com.vk.im.engine.reporters;

import android.os.SystemClock;

import com.vk.core.util.DeviceState;
import com.vk.im.engine.models.ImBgSyncState;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.metrics.eventtracking.Event;
import com.vk.metrics.eventtracking.VkTracker;

import java.util.List;

/**
 * Reports how a message's send went: the stages' times (the Msg*Action steps stamp them into its
 * SendStats), the network and the error or cancel reason.
 */
public final class MsgSendReporter {
    public static final MsgSendReporter instance = new MsgSendReporter();

    /**
     * A stage time equal to this marks a stage not reached; a new SendStats starts with all its
     * times here, since long fields start at 0.
     */
    private static final long UNSET = 0L;
    /**
     * Elapsed realtime counts from boot, including deep sleep, so wall-clock changes do not shift
     * the durations.
     */
    private static final Clock CLOCK = SystemClock::elapsedRealtime;

    private MsgSendReporter() {
    }

    /** The times of the stages are read from it. */
    public interface Clock {
        long now();
    }

    /** What one message's send went through; a time of 0 is a stage not reached. */
    public static final class SendStats {
        /**
         * The base of the storage, send, display and error durations.
         */
        public long startTime;
        public long storageTime;
        /**
         * The request duration is measured between these two, not from startTime.
         */
        public long requestStart;
        public long requestDone;
        public long sendTime;
        public long displayTime;
        public long errorTime;
        public Throwable error;
        public String reason;
        public String entry;
        public boolean isRetry;
        public boolean edited;
        public String attachTypes;
        public int attachCount;
        public ImBgSyncState bgSyncState;
        public String networkType;
        public String networkSubtype;
        public String networkName;
    }

    public static Clock clock() {
        return CLOCK;
    }

    public static boolean isUnset(long time) {
        return time == UNSET;
    }

    /** Whether the device is online as the send ends (1) or not (0). */
    public static int resultCode() {
        return DeviceState.isNetworkAvailable() ? 1 : 0;
    }

    /** The kinds of the attaches, by their class names, comma separated. */
    public static String attachTypes(List<? extends Attach> attaches) {
        // Two attaches of classes A and B give "A,B"; an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (Attach attach : attaches) {
            // The comma goes before every entry but the first, so no trailing comma is left.
            if (sb.length() > 0) sb.append(',');
            sb.append(attach.getClass().getSimpleName());
        }
        return sb.toString();
    }

    public static void reportSendStats(int dialogId, int localId, SendStats stats) {
        // The network state is read now, when the report is made.
        reportSendStats(dialogId, localId, stats, resultCode());
    }

    public static void reportSendStats(int dialogId, int localId, SendStats stats, int resultCode) {
        // The error goes out as its toString, which carries its class and message, or as null when
        // there is none.
        VkTracker.track(Event.builder().name("im_msg_send")
                .addParam("peer_id", dialogId)
                .addParam("local_id", localId)
                .addParam("online", resultCode)
                .addParam("entry", stats.entry)
                .addParam("retry", stats.isRetry)
                .addParam("edit", stats.edited)
                .addParam("attaches", stats.attachTypes)
                .addParam("attach_count", stats.attachCount)
                .addParam("bg_sync", stats.bgSyncState)
                .addParam("storage_ms", since(stats.startTime, stats.storageTime))
                .addParam("request_ms", since(stats.requestStart, stats.requestDone))
                .addParam("send_ms", since(stats.startTime, stats.sendTime))
                .addParam("display_ms", since(stats.startTime, stats.displayTime))
                .addParam("error_ms", since(stats.startTime, stats.errorTime))
                .addParam("error", stats.error == null ? null : stats.error.toString())
                .addParam("reason", stats.reason)
                .addParam("network", stats.networkType)
                .addParam("network_subtype", stats.networkSubtype)
                .addParam("network_name", stats.networkName)
                .build());
    }

    private static Long since(long start, long end) {
        // Null rather than 0 when a stage was not reached: a start of 5000 and a send of 5300 give
        // 300, while a send of 0 gives null; the boxed Long lets the event carry the null.
        return isUnset(start) || isUnset(end) ? null : end - start;
    }
}
