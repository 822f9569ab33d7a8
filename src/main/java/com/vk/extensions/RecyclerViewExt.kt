/*
 * Small RecyclerView helpers: reading the layout direction, finding a laid-out holder, and
 * listening for layouts.
 */
package com.vk.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Whether the list lays its items out from the end (a reversed linear layout). */
fun RecyclerView.isLayoutReversed(): Boolean = (layoutManager as? LinearLayoutManager)?.reverseLayout == true

/** The holder at that adapter position, when it is laid out. */
fun RecyclerView.getViewHolderAt(position: Int): RecyclerView.ViewHolder? = findViewHolderForAdapterPosition(position)

/** Runs [action] each time the list has laid its items out. */
fun RecyclerView.onLayoutCompleted(action: () -> Unit) {
    // The listener is not removed here, so action runs after every later layout of the list; the
    // nine arguments are ignored.
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> action() }
}
