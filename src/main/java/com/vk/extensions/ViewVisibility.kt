/*
 * Plain-function forms of show and hide. hideView uses GONE, so the view also gives up its space.
 */
package com.vk.extensions

import android.view.View

fun showView(view: View) {
    view.visibility = View.VISIBLE
}

fun hideView(view: View) {
    view.visibility = View.GONE
}
