package com.vk.attachpicker.widget

import android.content.Context
import android.view.View

/**
 * The holder of one row of a list adapter (a spinner's): it makes the row's view once and binds
 * each item to it; the view carries its holder as its tag, so a recycled view finds its holder.
 */
abstract class ViewHolder<T> {

    /** The row's view, for items of [viewType]. */
    abstract fun inflateView(context: Context, viewType: Int): View

    /** Shows [data], the item at [position], in the view. */
    abstract fun bindView(context: Context?, position: Int, viewType: Int, data: T?)

    /** The row's view ([convertView] when it is this holder's) showing [data]. */
    fun getView(context: Context?, convertView: View?, position: Int, viewType: Int, data: T?): View {
        val view = convertView?.takeIf { it.tag === this } ?: inflateView(context!!, viewType).also { it.tag = this }
        bindView(context, position, viewType, data)
        return view
    }
}
