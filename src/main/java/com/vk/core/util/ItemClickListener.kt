/*
 * One callback method; the position comes along, so the listener need not look it up.
 */
package com.vk.core.util

/** Called when a list item is tapped, with the item and its position in the list. */
interface ItemClickListener<T> {
    fun onItemClick(item: T, position: Int)
}
