/*
 * Walks the RecyclerView's attached children and, for each holder that implements
 * VisibilityTrackedHolder, either passes it a visibility value computed against the horizontal and
 * vertical thresholds (0.4 by default) or calls its onDestroy. It extends OnScreenTimeChecker with
 * a listener whose three callbacks are empty, so the behavior added here lies in the
 * updateVisibility override and destroyAll.
 */
package com.vk.newsfeed

import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.tracking.visibility.recycler.OnScreenTimeChecker
import com.vk.core.ui.tracking.visibility.recycler.RecyclerItemVisibilityUtils

class RecyclerHolderVisibilityTracker(
    view: RecyclerView,
    private val horizontalThreshold: Float = 0.4f,
    private val verticalThreshold: Float = 0.4f
) : OnScreenTimeChecker<Any>(
    view,
    object : OnScreenTimeChecker.Listener<Any> {
        override fun onStartTracking() {
        }

        override fun onStopTracking() {
        }

        override fun onItemTracked(item: Any, time: Long) {
        }
    }
) {

    // Visits only the children currently attached, found through childCount and getChildAt, so
    // recycled or off-screen holders get no update. Children whose holder is not a
    // VisibilityTrackedHolder are skipped.
    override fun updateVisibility() {
        val childCount = getRecyclerView().childCount
        for (i in 0 until childCount) {
            val view = getRecyclerView().getChildAt(i)
            val holder = getRecyclerView().findContainingViewHolder(view)
            if (holder is VisibilityTrackedHolder) {
                val itemView = holder.itemView
                holder.onVisibilityChanged(
                    RecyclerItemVisibilityUtils.computeVisibility(
                        getRecyclerView(),
                        itemView,
                        horizontalThreshold,
                        verticalThreshold
                    )
                )
            }
        }
    }

    // Walks the same attached children as updateVisibility but calls onDestroy on each tracked
    // holder, so holders that are detached at the time of the call are not reached.
    fun destroyAll() {
        val childCount = getRecyclerView().childCount
        for (i in 0 until childCount) {
            val view = getRecyclerView().getChildAt(i)
            val holder = getRecyclerView().findContainingViewHolder(view)
            if (holder is VisibilityTrackedHolder) {
                holder.onDestroy()
            }
        }
    }

}
