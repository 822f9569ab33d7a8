package com.vk.im.ui.q.h.c.a

/**
 * Shows and hides a list of actions, animated or not. (The Kotlin twin of ListAnimator.java, which
 * compile-excludes.txt leaves out: the implementers give isVisible as a property.)
 */
interface ListAnimator {
    /** Reports the visibility last set on this animator. */
    val isVisible: Boolean

    /** Shows the list. */
    fun show(animated: Boolean)

    /** Hides the list, animated or not. */
    fun hide(animated: Boolean)
}
