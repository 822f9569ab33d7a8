package com.vk.navigation

/**
 * A screen that scrolls its list back to the top when its tab is chosen again.
 */
interface ScrolledToTop {
    /** Returns whether the screen scrolled (false when it was already at the top). */
    fun scrollToTop(): Boolean
}
