/*
 * View holder for the row of hint dialogs, which is a nested horizontal RecyclerView. The inner
 * VhHints adapter and layout manager are created once, at construction, and bind only hands the
 * new ProfilesBlock to that adapter. The recycled view pool comes from the caller, so hint holders
 * can be reused across different instances of this row.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

@Suppress("FunctionName")
internal class VhHintsList(
        inflater: LayoutInflater,
        view: View,
        pool: RecyclerView.RecycledViewPool,
        viewType: Int,
        callback: VcCallback
) : ListItemViewHolder<ProfilesBlock>(view) {

    companion object Factory {

        fun create(
                inflater: LayoutInflater,
                parent: ViewGroup,
                pool: RecyclerView.RecycledViewPool,
                viewType: Int,
                callback: VcCallback
        ): VhHintsList = VhHintsList(
                inflater,
                inflater.inflate(R.layout.vkim_search_hints_vh, parent, false),
                pool,
                viewType,
                callback)

    }

    private val recyclerView: RecyclerView = view.findViewById(R.id.vkim_hints_recycler)

    private val hintsAdapter = VhHints(inflater, viewType, callback)

    /**
     * Because setRecycleChildrenOnDetach is true, the inner children go back to the shared pool
     * when the RecyclerView detaches, instead of staying held by this holder.
     */
    init {
        recyclerView.run {
            // Hints are shown as a horizontal row sharing the given view pool
            setLayoutManager(LinearLayoutManager(this@VhHintsList.context, LinearLayoutManager.HORIZONTAL, false).apply { setRecycleChildrenOnDetach(true) })
            setRecycledViewPool(pool)
            setAdapter(hintsAdapter)
        }
    }

    /**
     * Every bind triggers a full redraw of the inner list through setModels.
     */
    override fun bind(models: ProfilesBlock) {
        hintsAdapter.setModels(models)
    }

}
