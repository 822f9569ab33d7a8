/*
 * Holds a horizontal nested list of chosen profiles next to a hint text view. Each bind replaces
 * the whole list and shows the hint only when the selection is empty.
 */
package com.vk.im.ui.components.contacts.vc.selection

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.copy
import com.vk.extensions.setVisibleIf
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

class SelectionPreviewVh(v: View, inflater: LayoutInflater, pool: RecyclerView.RecycledViewPool, viewType: Int, callback: SelectionPreviewCallback) : ListItemViewHolder<SelectionPreviewItem>(v) {
    private val recyclerView = v.findViewById<RecyclerView>(R.id.vkim_selection_list)
    private val emptyView = v.findViewById<TextView>(R.id.vkim_empty_selection)
    private val adapter = SelectionPreviewViewTypeDelegate(inflater, viewType, callback)

    init {
        val layoutManager = LinearLayoutManager(v.context, RecyclerView.HORIZONTAL, false)
        // Detached children go back to the shared pool instead of staying with this list, so other
        // preview rows can reuse them.
        layoutManager.setRecycleChildrenOnDetach(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.setRecycledViewPool(pool)
        recyclerView.adapter = adapter
    }

    override fun bind(item: SelectionPreviewItem) {
        adapter.setItems(item.selection.copy())
        emptyView.text = item.hintText
        emptyView.setVisibleIf(item.selection.isEmpty())
        // Scrolls toward the end of the row after each bind.
        recyclerView.smoothScrollToPosition(adapter.itemCount)
    }
}
