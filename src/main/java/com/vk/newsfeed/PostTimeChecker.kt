/*
 * Times how long each feed entry stays on screen in a RecyclerView. check() compares the entries
 * visible now with the ones being timed: it starts a clock for each newcomer and reports each
 * entry that has gone, and stop() reports every entry still being timed. The two maps are the only
 * state. Several rows of one entry count as a single entry, so an entry stays timed while any one
 * of its rows shows.
 */
package com.vk.newsfeed

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.tracking.visibility.recycler.OnScreenTimeChecker
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.data.Analytics

/**
 * How long each entry of a list stays on screen: [check] (on scroll, layout and resume) looks at
 * the rows laid out; an entry whose rows leave the screen, or all of them on [stop], is told to
 * [callback] with the time it was on screen and the time since it was first shown ([markShown]).
 */
class PostTimeChecker(private val recyclerView: RecyclerView, private val callback: OnScreenTimeChecker.Callback<Any>) {

    /**
     * Maps an entry to the time (ms) its current on-screen stretch began. An entry is in this map
     * exactly while it is being timed.
     */
    private val shownAt = HashMap<NewsEntry, Long>()
    /**
     * Set once per entry and never removed, so every later stretch of that entry measures its
     * second value from the same first sighting.
     */
    private val firstShownAt = HashMap<NewsEntry, Long>()
    /**
     * Reused by every visibility test in check(), so it only ever holds the last tested child's
     * rect.
     */
    private val rect = Rect()

    fun markShown(entry: NewsEntry, time: Long) {
        if (!firstShownAt.containsKey(entry)) {
            firstShownAt[entry] = time
        }
    }

    fun check() {
        val now = System.currentTimeMillis()
        val visible = HashSet<NewsEntry>()
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val holder = recyclerView.getChildViewHolder(child) as? BaseNewsEntryHolder<*> ?: continue
            val entry = holder.entry ?: continue
            // A row counts only when part of it lies in the visible area with a nonzero height. A
            // row scrolled fully off, or with zero height, does not count.
            if (child.getLocalVisibleRect(rect) && rect.height() > 0) {
                visible.add(entry)
            }
        }
        for (entry in visible) {
            if (!shownAt.containsKey(entry)) {
                shownAt[entry] = now
                markShown(entry, now)
            }
        }
        // Collected into a list first because report() removes keys from shownAt, and the key set
        // must not change while it is iterated.
        val gone = shownAt.keys.filter { it !in visible }
        for (entry in gone) {
            report(entry, now)
        }
    }

    fun stop() {
        val now = System.currentTimeMillis()
        // Copied for the same reason: each report() call removes its key.
        for (entry in ArrayList(shownAt.keys)) {
            report(entry, now)
        }
    }

    private fun report(entry: NewsEntry, now: Long) {
        val start = shownAt.remove(entry) ?: return
        // Example: first shown at 1000, current stretch began at 5000, reported at 8000 gives 3000
        // on screen and 7000 since first shown. With no first-shown time, both values are 3000.
        callback.onScreenTimeUpdated(entry, now - start, now - (firstShownAt[entry] ?: start))
    }

    /** Draws each row's overlay (the developer setting), every other entry shaded. */
    fun updateDebugOverlay() {
        val draw = Analytics.instance().viewPostTime.isDebugEnabled()
        var last: NewsEntry? = null
        var even = false
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? BaseNewsEntryHolder<*> ?: continue
            // Consecutive rows of the same entry share one shade. The flag flips only when the
            // entry changes, so neighbouring entries alternate.
            if (holder.entry != last) {
                even = !even
                last = holder.entry
            }
            holder.updateDebugOverlay(draw, even)
        }
    }
}
