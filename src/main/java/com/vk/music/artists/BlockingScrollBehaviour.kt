/*
 * Gives AppBarLayout a drag callback that refuses every drag; everything else, such as nested
 * scrolling, stays with the base class.
 */
package com.vk.music.artists

import com.google.android.material.appbar.AppBarLayout

/** An app bar behaviour that the user can't drag open or closed (the bar stays where it is set). */
class BlockingScrollBehaviour : AppBarLayout.Behavior() {
    init {
        setDragCallback(object : DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean = false
        })
    }
}
