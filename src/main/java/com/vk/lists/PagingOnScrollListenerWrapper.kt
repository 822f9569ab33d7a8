/*
 * Adapts a PagingOnScrollListener to RecyclerView scroll callbacks by reducing each scroll to the
 * item count, the first and last visible positions, and the deltas. Equality and hash follow the
 * wrapped listener, so separate wrappers around one listener compare equal.
 */
package com.vk.lists

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView

class PagingOnScrollListenerWrapper(private val listener: PagingOnScrollListener) : RecyclerView.OnScrollListener() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PagingOnScrollListenerWrapper
        if (listener != other.listener) return false
        return true
    }

    @SuppressLint("WrongConstant")
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only the three RecyclerView scroll states are forwarded, and any other value is ignored.
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> listener.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
            RecyclerView.SCROLL_STATE_DRAGGING -> listener.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING)
            RecyclerView.SCROLL_STATE_SETTLING -> listener.onScrollStateChanged(RecyclerView.SCROLL_STATE_SETTLING)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val adapter = recyclerView.adapter
        // A RecyclerView with no adapter counts as 0 items.
        val itemCount = adapter?.itemCount ?: 0
        // Visible positions are looked up again on every scroll event rather than cached.
        val firstVisibleItemPosition = RecyclerViewUtil.getFirstVisiblePosition(recyclerView)
        val lastVisibleItemPosition = RecyclerViewUtil.getLastVisiblePosition(recyclerView)
        listener.onScrolled(itemCount, firstVisibleItemPosition, lastVisibleItemPosition, dx, dy)
    }

    override fun hashCode(): Int {
        return listener?.hashCode() ?: 0
    }

}
