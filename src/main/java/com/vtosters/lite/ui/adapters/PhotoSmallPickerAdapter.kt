/*
 * Keeps the shown media entries in a list capped by setItems and always appends one extra cell
 * after them. It builds fixed-size holders for both kinds of cell, and the photo holders share one
 * selection context and this adapter.
 */
package com.vtosters.lite.ui.adapters

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.attachpicker.SelectionContext
import com.vk.attachpicker.adapter.OnItemClickAdapter
import com.vk.attachpicker.holder.MediaStoreItemSmallHolder
import com.vk.core.util.Screen
import com.vk.mediastore.system.MediaStoreEntry
import com.vtosters.lite.R

/**
 * A strip of the gallery's latest photos to pick from ([selectionContext] keeps the pick), at most
 * [maxCount] of them, and last a "more" cell, which the listener opens the full picker for. In
 * [singleMode] a tap on a photo goes to the listener instead of picking it.
 */
class PhotoSmallPickerAdapter(
    private val context: Context,
    private val selectionContext: SelectionContext?,
    private val maxCount: Int,
    private val singleMode: Boolean
) : OnItemClickAdapter<RecyclerView.ViewHolder>(null) {

    private val entries = ArrayList<MediaStoreEntry>()
    /**
     * A null context gets a fresh one, so holders always have a selection, kept only by this
     * adapter.
     */
    private val selection = selectionContext ?: SelectionContext()

    fun setItems(items: List<MediaStoreEntry>) {
        entries.clear()
        // Entries past maxCount are dropped: 30 items with maxCount 20 keep the first 20.
        entries.addAll(items.take(maxCount))
        notifyDataSetChanged()
    }

    /** Puts [entry] first (one picked outside the strip). */
    fun addEntry(entry: MediaStoreEntry) {
        // Removing an equal entry first moves it to the front instead of listing it twice.
        entries.remove(entry)
        entries.add(0, entry)
        notifyDataSetChanged()
    }

    /**
     * The extra cell is always counted, so an empty strip still has one item.
     */
    override fun getItemCount(): Int = entries.size + 1

    /**
     * With 5 entries, positions 0 to 4 are photos and 5 is the more cell.
     */
    override fun getItemViewType(position: Int): Int = if (position < entries.size) TYPE_ENTRY else TYPE_MORE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = if (viewType == TYPE_ENTRY) {
            MediaStoreItemSmallHolder(context, selection, this, singleMode).also {
                // Both kinds of cell are 72 dp squares.
                it.itemView.layoutParams = RecyclerView.LayoutParams(Screen.dp(72), Screen.dp(72))
            }
        } else {
            object : RecyclerView.ViewHolder(TextView(context).apply {
                gravity = Gravity.CENTER
                setText(R.string.picker_all_photos)
                layoutParams = RecyclerView.LayoutParams(Screen.dp(72), Screen.dp(72))
            }) {}
        }
        return wrapHolder(holder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The more cell has nothing to bind; its text is set when it is created.
        if (holder is MediaStoreItemSmallHolder) holder.bind(position, entries[position])
    }

    private companion object {
        const val TYPE_ENTRY = 0
        const val TYPE_MORE = 1
    }
}
