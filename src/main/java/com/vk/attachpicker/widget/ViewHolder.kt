/*
 * getView reuses a convert view only when its tag is this very holder. Otherwise it creates a view
 * through createView and tags it. Either way, bindView then fills it.
 */
package com.vk.attachpicker.widget

import android.content.Context
import android.view.View

/** The view of a row of a list adapter (a spinner's): made once, kept in the view's tag, bound to each item. */
abstract class ViewHolder<T> {

    abstract fun createView(context: Context?, viewType: Int): View

    abstract fun bindView(context: Context?, position: Int, type: Int, content: T?)

    /** [convertView] again when it holds this holder, else a new view; bound to [content]. */
    fun getView(context: Context?, convertView: View?, position: Int, type: Int, content: T?): View {
        val view = if (convertView != null && convertView.tag === this) convertView else createView(context, type).also { it.tag = this }
        // bindView receives no view, so an implementation has to keep its own references to the
        // views made in createView.
        bindView(context, position, type, content)
        return view
    }
}
