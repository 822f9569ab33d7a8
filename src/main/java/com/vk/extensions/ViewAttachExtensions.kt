/*
 * Takes a view out of its parent and later puts it back at the same index with the same layout
 * params, keeping its place in a weak map between the two calls. Also sets the system UI flags for
 * full-screen use.
 */
package com.vk.extensions

import android.view.View
import android.view.ViewGroup
import java.util.WeakHashMap

private class Place(val parent: ViewGroup, val index: Int, val params: ViewGroup.LayoutParams?)

/**
 * Keys are held weakly, so a detached view that nothing else references is dropped along with its
 * entry.
 */
private val detachedViews = WeakHashMap<View, Place>()

/** Makes a view that a layout keeps hidden until it is set up (a menu row's icon) shown. */
fun View.setupView() {
    visibility = View.VISIBLE
}

/** Takes the view out of its parent, remembering where it stood for [attach]. */
fun View.detach() {
    // A view without a ViewGroup parent records nothing, so a later attach does nothing.
    val parent = parent as? ViewGroup ?: return
    detachedViews[this] = Place(parent, parent.indexOfChild(this), layoutParams)
    parent.removeView(this)
}

/** Puts a view that [detach] took out back where it stood. */
fun View.attach() {
    if (parent != null) return
    // The entry is removed, so each detach allows one attach; a view that still has a parent keeps
    // its entry.
    val place = detachedViews.remove(this) ?: return
    // The index is clamped: a view taken from index 5 goes back at 3, the end, when the parent now
    // has 3 children.
    place.parent.addView(this, minOf(place.index, place.parent.childCount), place.params ?: place.parent.generateLayoutParams(null))
}

private const val IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

/** Shows the status and navigation bars over the view's window. */
fun View.showSystemUi() {
    // Assigns the layout flags alone, which clears any hide flags set earlier.
    systemUiVisibility = IMMERSIVE
}

/** Hides the status and navigation bars (full-screen video). */
fun View.hideSystemUi() {
    systemUiVisibility = IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_IMMERSIVE
}

/** Hides the bars after the running frame, so that a fading UI goes with them. */
fun View.hideSystemUiAnimated() {
    post { hideSystemUi() }
}
