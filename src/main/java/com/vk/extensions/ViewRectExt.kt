/*
 * Reads a view's position on the screen as a Rect, and sets its will-not-draw flag from bit 1 of a
 * flag word.
 */
package com.vk.extensions

import android.graphics.Rect
import android.view.View

/** The view's bounds on the screen. */
fun View.viewRect(): Rect {
    val location = IntArray(2)
    getLocationOnScreen(location)
    // getLocationOnScreen fills in x and y of the top-left corner, and right and bottom add the
    // current width and height, so a view not yet laid out gives an empty rect at its origin.
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

/** Flag 1: the view only takes its space and draws nothing of its own. */
fun View.setViewFlag(flag: Int) {
    setWillNotDraw(flag and 1 != 0)
}
