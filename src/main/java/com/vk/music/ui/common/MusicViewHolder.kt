/*
 * Keeps the item bound last and splits binding into steps. bind(item, position) stores the item,
 * then bind(data) calls onBind and after that bindData. refreshData and updatePlayState bind the
 * stored item again. They do nothing before the first bind. The list calls the attach, detach and
 * recycle hooks. The subscribe, start, stop and theme hooks are left for subclasses.
 */
package com.vk.music.ui.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The base of the music lists' holders: binds one item (kept in [item]) and hears when its view
 * is attached, detached and recycled.
 */
abstract class MusicViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** A holder over [layoutId] inflated into [parent] (not attached: the list adds it). */
    constructor(@androidx.annotation.LayoutRes layoutId: Int, parent: android.view.ViewGroup) :
        this(android.view.LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    fun getContext(): android.content.Context = itemView.context

    /**
     * Same as bind(item, position).
     */
    fun bindItem(item: T, position: Int) = bind(item, position)

    /** Called on each bind with the item, for holders that show it here rather than in [onBind]. */
    open fun bindData(data: T) {}

    /** Binds the item bound last again. */
    open fun refreshData() {
        // The position passed is always 0, not the row's real position.
        boundItem?.let { bind(it, 0) }
    }

    /** The holder's view is shown: it listens to what it shows from here on. */
    open fun subscribe() {}

    open fun unsubscribe() {}

    open fun onStart() {}

    open fun onStop() {}

    /** The theme changed: colours and drawables are taken again. */
    open fun onThemeChanged() {}

    /**
     * Set only by bind(item, position). bind(data) alone does not change it.
     */
    private var boundItem: T? = null

    /** The item bound last. */
    @Suppress("UNCHECKED_CAST")
    val item: T
        get() = boundItem as T

    /** The item bound last, null before the first bind. */
    protected val currentTrack: T?
        get() = boundItem

    /** The item bound last, null before the first bind. */
    fun currentItem(): T? = boundItem

    /**
     * Subclasses that override this must call it, or the item is not stored.
     */
    open fun bind(item: T, position: Int) {
        boundItem = item
        bind(item)
    }

    /**
     * onBind runs before bindData, so bindData sees what onBind set up.
     */
    open fun bind(data: T) {
        onBind(data)
        bindData(data)
    }

    protected open fun onBind(item: T) {}

    open fun onAttached() {}

    /** The row is picked up to be dragged elsewhere in its list. */
    open fun onDragStarted() {}

    open fun onDetached() {}

    open fun onRecycled() {}

    /** Shows the player's state anew (a row shows whether its track plays): the bound item is bound again. */
    open fun updatePlayState() {
        // Goes through bind(data). The stored item and position are not set again.
        boundItem?.let { bind(it) }
    }
}
