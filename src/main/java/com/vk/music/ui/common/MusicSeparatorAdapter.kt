/*
 * Chooses between two fixed layouts by the item, which holds a layout id. The id is turned into a
 * view type, and each view type inflates its layout.
 */
package com.vk.music.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.lists.SingleAdapter

/**
 * One row between a list's parts: its item is the layout shown (MusicJustInflateAdapter.separator()
 * draws a line, stub() keeps the space empty); no item, no row.
 */
class MusicSeparatorAdapter : SingleAdapter<Int, RecyclerView.ViewHolder>() {

    /** 0 for the separator line, 1 for the empty stub (a list's view types are small numbers). */
    override fun getItemViewType(position: Int): Int = if (item == MusicJustInflateAdapter.separator()) 0 else 1

    /**
     * For example, an item equal to separator() gives view type 0 and the separator layout. Any
     * other item, stub() included, gives type 1 and the stub layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) MusicJustInflateAdapter.separator() else MusicJustInflateAdapter.stub()
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    /**
     * Both layouts are static, so binding does nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
