/*
 * Animated show and hide over 200 ms, plus visibility checks. show sets VISIBLE before fading in,
 * while hide changes visibility only once the fade has ended.
 */
package com.vk.core.extensions

import android.view.View

/** Shows the view, fading it in to full opacity. */
fun View.show() {
    visibility = View.VISIBLE
    // The fade starts from the current alpha, so a view already at 1 shows at once.
    animate().alpha(1f).setDuration(200L).start()
}

/** Fades the view out; it is GONE at the end unless [onlyAlpha], which keeps its place in the layout. */
fun View.hide(onlyAlpha: Boolean = false) {
    animate().alpha(0f).setDuration(200L).withEndAction { if (!onlyAlpha) visibility = View.GONE }.start()
}

/**
 * INVISIBLE is not gone here; isHidden below counts both.
 */
fun View.isGone(): Boolean = visibility == View.GONE

/** Not shown: invisible or gone. */
val View.isHidden: Boolean
    get() = visibility != View.VISIBLE
