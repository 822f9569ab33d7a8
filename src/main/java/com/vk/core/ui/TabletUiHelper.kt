/*
 * Centres a list's content on wide tablet screens through equal side padding. The padding is
 * recomputed whenever the list's width changes.
 */
package com.vk.core.ui

import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

/**
 * Keeps a list's content at most [Screen.maxContentWidth] wide and centred on a wide screen (a
 * tablet), by the list's side padding; call [update] when the configuration changes.
 */
class TabletUiHelper(private val recyclerView: RecyclerView) {

    init {
        recyclerView.clipToPadding = false
        // Padding doesn't change the view's width, so the update below doesn't set this listener
        // off again.
        recyclerView.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            if (right - left != oldRight - oldLeft) update()
        }
        update()
    }

    fun update() {
        val width = recyclerView.width
        // For example, a width of 1600 with a maximum of 1000 gives 300 on each side. Before
        // layout the width is 0, so side is 0.
        val side = if (Screen.isTablet(recyclerView.context) && width > Screen.maxContentWidth()) (width - Screen.maxContentWidth()) / 2 else 0
        if (recyclerView.paddingLeft != side || recyclerView.paddingRight != side) {
            recyclerView.setPadding(side, recyclerView.paddingTop, side, recyclerView.paddingBottom)
        }
    }
}
