/*
 * Declares the two sides of the search menu screen: the presenter hears taps by row id, and the
 * view exposes its rows as numbered blocks, so one block can be swapped without touching the
 * others.
 */
package com.vk.menu

import base.mvp.contract.BaseScreenContract
import com.vk.common.items.RecyclerItem

/** The presenter of the menu screen. */
interface SearchMenuContract : BaseScreenContract {
    fun onMenuItemClick(itemId: Int)
}

/**
 * The menu screen: its rows stand in blocks (main sections, services, VK Pay, games header, games),
 * each filled, emptied and grown on its own.
 */
interface SearchMenuContractView {
    fun refreshMenu()

    fun scrollToTop(): Boolean

    fun insertItems(blockPosition: Int, items: List<RecyclerItem>)

    /** Adds the items at the end of the block. */
    fun updateItems(blockPosition: Int, items: List<RecyclerItem>)

    /** Empties the block. */
    fun removeItemAt(position: Int)

    /** Opens the main block: the rows behind its "more" row take that row's place. */
    fun setItems(items: List<RecyclerItem>)

    /** Whether the block holds rows. */
    fun isItemEnabled(position: Int): Boolean

    /**
     * SearchMenuPresenter.onMenuItemClick returns without acting on a tap when this gives null.
     */
    fun getContext(): android.content.Context?
}
