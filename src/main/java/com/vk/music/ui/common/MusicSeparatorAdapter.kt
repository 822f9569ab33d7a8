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

    override fun getItemViewType(position: Int): Int = item

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
