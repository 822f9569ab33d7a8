/*
 * Adapter for the horizontal row of chosen profiles. setItems swaps in a new list and redraws
 * every row, and stable ids match rows across these redraws.
 */
package com.vk.im.ui.components.contacts.vc.selection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.Profile
import com.vk.im.ui.R

internal class SelectionPreviewViewTypeDelegate constructor(
        private val inflater: LayoutInflater,
        private val viewType: Int,
        private val callback: SelectionPreviewCallback
) : RecyclerView.Adapter<UserVh>() {

    init {
        // Stable ids from sortKey let RecyclerView keep a holder tied to the same profile when
        // notifyDataSetChanged redraws the row.
        setHasStableIds(true)
    }

    private var items: List<Profile> = emptyList()

    override fun onBindViewHolder(holder: UserVh, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return items[position].sortKey.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Every row reports the view type given to the constructor, which tags these holders in
        // the shared pool.
        return viewType
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): UserVh {
        val v = inflater.inflate(R.layout.vkim_contacts_user_selection_vh, group, false)
        return UserVh(v, callback)
    }

    fun setItems(items: List<Profile>) {
        this.items = items

        notifyDataSetChanged()
    }
}
