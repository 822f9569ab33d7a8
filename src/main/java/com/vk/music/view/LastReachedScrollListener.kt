/*
 * Calls onLastReached when the last visible row comes within threshold of the list's end, at most
 * once per item count. After a report it stays silent until the item count changes.
 */
package com.vk.music.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells its listener when a list scrolled down to within [threshold] items of its end (once for
 * each time the end comes near while the list grows).
 */
class LastReachedScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val threshold: Int
) : RecyclerView.OnScrollListener() {

    interface Listener {
        fun onLastReached()
    }

    /** The same listener, by the name the playlists screen gives it. */
    interface OnLastReachedListener : Listener

    private var listener: Listener? = null
    /**
     * -1 matches no real count, so the first approach to the end is always reported.
     */
    private var reportedAtCount = -1

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val count = layoutManager.itemCount
        val last = layoutManager.findLastVisibleItemPosition()
        // Example: with 50 items and threshold 5 it reports once the last visible position reaches
        // 44, and after growing to 70 items it next reports at 64. The check runs on every scroll
        // event whatever the direction, and an empty list never reports.
        if (count > 0 && last >= count - 1 - threshold && reportedAtCount != count) {
            reportedAtCount = count
            listener?.onLastReached()
        }
    }
}
