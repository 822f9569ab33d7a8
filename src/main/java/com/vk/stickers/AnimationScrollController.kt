/*
 * Declares the registry through which a list hands its animated sticker views, by key, to whatever
 * pauses them.
 */
package com.vk.stickers

import android.view.View

/** Keeps the animated stickers of a list, by their entry's key, to pause them while it scrolls. */
interface AnimationScrollController {
    fun register(key: String, view: View?)

    fun unregister(key: String)
}
