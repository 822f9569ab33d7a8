package com.vk.extensions

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** Runs block once the view has been laid out with a size (at once if it has one). */
inline fun <T : View> T.afterMeasured(crossinline block: T.() -> Unit) {
    if (width > 0 && height > 0) {
        block()
        return
    }
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (width > 0 && height > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                block()
            }
        }
    })
}

fun View.updateMargins(
    left: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
    top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    right: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
    bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left, top, right, bottom)
    layoutParams = params
}

fun View.makeGone() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** VISIBLE when visible is true, else GONE. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

private const val CLICK_LOCK_MS = 400L
private var lastUnlockedClick = 0L

/**
 * True while clicks are locked: within 400 ms of the last click let through. A call that finds
 * the lock open lets its click through and locks again.
 */
fun isClickLocked(): Boolean {
    val now = android.os.SystemClock.elapsedRealtime()
    if (lastUnlockedClick != 0L && now - lastUnlockedClick < CLICK_LOCK_MS) return true
    lastUnlockedClick = now
    return false
}

/** Sets a click listener that drops clicks made while clicks are locked (double taps). */
fun View.setClickListener(listener: View.OnClickListener?) {
    setOnClickListener(listener?.let { l -> View.OnClickListener { if (!isClickLocked()) l.onClick(it) } })
}
