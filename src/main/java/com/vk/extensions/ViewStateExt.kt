/*
 * Thin visibility and padding setters plus a RecyclerView refresh, each a one-line wrapper over
 * the platform call.
 */
package com.vk.extensions

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Visibility and padding helpers under the names the contacts and new-chat screens call them. */
fun View.setGone() {
    visibility = View.GONE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

/**
 * Does the same as setVisible; both names stay for their callers.
 */
fun View.makeVisible() {
    visibility = View.VISIBLE
}

/** Visible when [condition] holds, else gone. */
fun View.setVisibleIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}

fun View.setPaddingLeft(left: Int) {
    setPadding(left, paddingTop, paddingRight, paddingBottom)
}

/**
 * Does nothing while no adapter is set; otherwise every row is rebound, since no range is given.
 */
fun RecyclerView.notifyAdapterDataSetChanged() {
    adapter?.notifyDataSetChanged()
}
