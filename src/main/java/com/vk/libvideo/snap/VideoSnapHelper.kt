package com.vk.libvideo.snap

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps the vertical feed so that one video's top stands under the list's top padding (below the
 * toolbar), and scrolls to a video by its position the same way.
 */
class VideoSnapHelper : LinearSnapHelper() {
    private var recyclerView: RecyclerView? = null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray =
        intArrayOf(0, layoutManager.getDecoratedTop(targetView) - layoutManager.paddingTop)

    /** The view whose top is nearest the list's top. */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? =
        (0 until layoutManager.childCount).mapNotNull { layoutManager.getChildAt(it) }
            .minByOrNull { Math.abs(layoutManager.getDecoratedTop(it) - layoutManager.paddingTop) }

    fun scrollToPosition(position: Int) {
        (recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
    }

    fun smoothScrollToPosition(position: Int) {
        val list = recyclerView ?: return
        val adapter = list.adapter ?: return
        if (position < 0 || position >= adapter.itemCount) return
        val scroller = object : LinearSmoothScroller(list.context) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
        scroller.targetPosition = position
        list.layoutManager?.startSmoothScroll(scroller)
    }
}
