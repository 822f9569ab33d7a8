/*
 * Holds a row's chosen views and finds one by id. A held view whose own id matches wins; otherwise
 * each held view is searched inside, in the order the views were added, and null comes back when
 * nothing matches.
 */
package com.vk.core.dialogs.adapter

import android.view.View

/** The views of one list item, found by id. */
class ViewReferrer {
    private val views = ArrayList<View>()

    fun addView(view: View) {
        views.add(view)
    }

    fun findView(id: Int): View? = views.firstOrNull { it.id == id } ?: views.firstNotNullOfOrNull { it.findViewById<View>(id) }
}
