/*
 * Wraps one search page's view and switches between its three children: results list, progress
 * indicator and empty placeholder. Each public method leaves at most one of them visible.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.animateIn
import com.vk.core.extensions.isHidden
import com.vk.im.ui.R
internal class SearchViewHolder(
    view: View
) {
    val progressView : View = view.findViewById(R.id.vkim_progress)
    private val emptyView : View = view.findViewById(R.id.vkim_empty)
    val recyclerView : RecyclerView = view.findViewById(R.id.vkim_recycler_view)

    fun hideAll() {
        recyclerView.visibility = View.INVISIBLE
        // Halts any scroll or fling in progress so the hidden list does not keep moving.
        recyclerView.stopScroll()
        progressView.visibility = View.INVISIBLE
        emptyView.visibility = View.INVISIBLE
    }

    fun showRecycler() {
        recyclerView.visibility = View.VISIBLE
        progressView.visibility = View.INVISIBLE
        emptyView.visibility = View.INVISIBLE
    }

    fun showEmpty() {
        // Plays the 100 ms entrance animation only when the placeholder was hidden, so repeated
        // calls while it is shown do not replay it.
        if (emptyView.isHidden) {
            emptyView.animateIn(duration = 100)
        }

        recyclerView.visibility = View.INVISIBLE
        recyclerView.stopScroll()
        progressView.visibility = View.INVISIBLE
        emptyView.visibility = View.VISIBLE
    }

    fun showProgress() {
        if (progressView.isHidden) {
            progressView.animateIn(duration = 100)
        }

        recyclerView.visibility = View.INVISIBLE
        recyclerView.stopScroll()
        progressView.visibility = View.VISIBLE
        emptyView.visibility = View.INVISIBLE
    }
}
