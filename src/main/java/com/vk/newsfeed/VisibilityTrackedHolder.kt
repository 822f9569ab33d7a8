/*
 * The contract a feed row implements to hear of visibility changes and of its own teardown.
 */
package com.vk.newsfeed

/** A feed row told when it comes into view or leaves it (RecyclerHolderVisibilityTracker). */
interface VisibilityTrackedHolder {
    fun onVisibilityChanged(visible: Boolean)

    fun onDestroy()
}
