/*
 * Shows a playlist's description as one row that toggles between a few lines and the full text. A
 * tap flips the adapter's expanded flag and rebinds the row. The bind then sets maxLines from that
 * flag.
 */
package com.vk.music.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.lists.SingleAdapter

/** A playlist's description: a few lines, all of them after a tap. */
class MusicExpandableDescriptionItemAdapter : SingleAdapter<CharSequence, RecyclerView.ViewHolder>() {

    /**
     * Kept in the adapter, not in the holder, so the state survives rebinds of the single row.
     */
    private var expanded = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout's root must be a TextView, because the bind casts itemView to one.
        val view = LayoutInflater.from(parent.context).inflate(com.vtosters.lite.R.layout.music_playlist_description, parent, false)
        view.setOnClickListener {
            expanded = !expanded
            // Position 0 is the adapter's only row.
            notifyItemChanged(0)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val text = holder.itemView as android.widget.TextView
        text.text = item
        text.maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
        // An empty or null description hides the row instead of leaving a blank gap.
        holder.itemView.visibility = if (item.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private companion object {
        const val COLLAPSED_LINES = 3
    }
}
