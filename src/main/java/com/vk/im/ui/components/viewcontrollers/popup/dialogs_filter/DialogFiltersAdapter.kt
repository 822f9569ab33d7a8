/*
 * Feeds a list of dialogs filters into the view holder, marks the one equal to the selected
 * filter, and gives every row the same click callback. Each setter rebinds all rows, but only when
 * the new value differs. The lists and the filter are compared by equals, and the lambda by
 * reference.
 */
package com.vk.im.ui.components.viewcontrollers.popup.dialogs_filter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.dialogs.DialogsFilter

class DialogFiltersAdapter : RecyclerView.Adapter<DialogFilterViewHolder>() {

    private var selectedFilter: DialogsFilter? = null

    fun setSelectedFilter(filter: DialogsFilter?) {
        if (selectedFilter != filter) {
            selectedFilter = filter
            notifyDataSetChanged()
        }
    }

    private var filters: List<DialogsFilter> = emptyList()

    fun setFilters(filters: List<DialogsFilter>) {
        if (this.filters != filters) {
            this.filters = filters
            notifyDataSetChanged()
        }
    }

    private var onFilterClick: ((DialogsFilter) -> Unit)? = null

    fun setOnFilterClick(onFilterClick: ((DialogsFilter) -> Unit)?) {
        if (this.onFilterClick != onFilterClick) {
            this.onFilterClick = onFilterClick
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogFilterViewHolder {
        return DialogFilterViewHolder.create(parent)
    }

    /**
     * Clearing the holder's filter and callback here stops a recycled row from firing the old
     * callback.
     */
    override fun onViewRecycled(holder: DialogFilterViewHolder) {
        holder.unbind()
    }

    override fun onBindViewHolder(holder: DialogFilterViewHolder, position: Int) {
        val filter = filters[position]
        val selected = filter == selectedFilter
        holder.bind(filter, selected, onFilterClick)
    }

    override fun getItemCount(): Int {
        return filters.size
    }
}
