/*
 * Declares the stories contract: whether an owner has stories, opening them from a view, and a set
 * of change listeners that callers add and remove.
 */
package com.vk.bridges

import android.content.Context
import android.view.View

/** Told when the stories of some owners change (new, seen, gone), so lists redraw their rings. */
interface StoriesChangeListener {
    fun onStoriesChanged()
}

/** The way to an owner's stories from other parts of the app. */
interface StoriesBridge {
    /** Whether [ownerId] has stories to show from the place named by [ref]. */
    fun hasStories(ownerId: Int, ref: String?): Boolean

    /** Opens the stories of [ownerId] from [view]. */
    fun openStories(context: Context, view: View, ownerId: Int, ref: String?)

    fun addListener(listener: StoriesChangeListener)

    fun removeListener(listener: StoriesChangeListener)
}
