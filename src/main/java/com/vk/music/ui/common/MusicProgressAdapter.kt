/*
 * Shows a single spinner row. Its item does not matter, only whether one is set.
 */
package com.vk.music.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.lists.SingleAdapter

/** A spinner row while the list's content loads: shown while it has an item. */
class MusicProgressAdapter : SingleAdapter<Any, RecyclerView.ViewHolder>() {

    /**
     * The row is only inflated. It has no views to fill.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(com.vtosters.lite.R.layout.music_progress_row, parent, false)) {}

    /**
     * There is nothing to bind, because the spinner needs no data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
