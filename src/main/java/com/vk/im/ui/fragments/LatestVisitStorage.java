/*
 * Process-wide singleton that records, per peer id, the elapsed-realtime time of the last visit.
 */
package com.vk.im.ui.fragments;

import android.os.SystemClock;
import android.util.SparseLongArray;

public final class LatestVisitStorage {
    public static final LatestVisitStorage INSTANCE = new LatestVisitStorage();

    private static final SparseLongArray visitTimes = new SparseLongArray();

    private LatestVisitStorage() {
    }

    public final void markVisited(int peerId) {
        visitTimes.put(peerId, SystemClock.elapsedRealtime());
    }

    /** Returns -1 if the peer was never visited */
    public final long getTimeSinceVisit(int peerId) {
        long now = SystemClock.elapsedRealtime();
        long visitedAt = visitTimes.get(peerId, -1L);
        // Elapsed-realtime values are never negative, so the -1 default marks a peer that was
        // never visited: a visit at 5000 asked about at 8000 gives 3000.
        return visitedAt >= 0L ? now - visitedAt : -1L;
    }
}
