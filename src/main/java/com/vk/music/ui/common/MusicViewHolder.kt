package com.vk.music.ui.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The base of the music lists' holders: binds one item (kept in [item]) and hears when its view
 * is attached, detached and recycled.
 */
abstract class MusicViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var boundItem: T? = null

    /** The item bound last. */
    @Suppress("UNCHECKED_CAST")
    val item: T
        get() = boundItem as T

    /** The item bound last, null before the first bind. */
    protected val currentTrack: T?
        get() = boundItem

    open fun bind(item: T, position: Int) {
        boundItem = item
        bind(item)
    }

    open fun bind(data: T) {
        onBind(data)
    }

    protected open fun onBind(item: T) {}

    open fun onAttached() {}

    /** The row is picked up to be dragged elsewhere in its list. */
    open fun onDragStarted() {}

    open fun onDetached() {}

    open fun onRecycled() {}

    /** Shows the player's state anew (a row shows whether its track plays): the bound item is bound again. */
    open fun updatePlayState() {
        boundItem?.let { bind(it) }
    }
}
