/*
 * Shows a sheet's actions as text rows for its one item; setItems swaps in a whole new list.
 */
package com.vk.music.bottomsheets.actions

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vtosters.lite.R

/** The action rows of a music sheet; a click reports the action with the sheet's item. */
class MusicBottomSheetActionAdapter<T>(
    private val data: T,
    private val listener: MusicAction.ActionListener<T>
) : RecyclerView.Adapter<MusicBottomSheetActionAdapter.Holder>() {

    private val items = ArrayList<MusicAction>()

    init {
        // RecyclerView allows this only before observers register, hence in init. It ties each row
        // to its action id through getItemId, so ids should not repeat within one list.
        setHasStableIds(true)
    }

    fun setItems(actions: List<MusicAction>) {
        items.clear()
        items.addAll(actions)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    /**
     * The layout's root must be a TextView, or the cast fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.music_action_sheet_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val action = items[position]
        holder.textView.id = action.id
        holder.textView.setText(action.title)
        holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(action.icon, 0, 0, 0)
        // The returned handled flag is dropped here; an AutoDismissListener closes the sheet
        // itself on true.
        holder.textView.setOnClickListener { listener.onActionClick(action, data) }
    }

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
