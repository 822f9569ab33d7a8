/*
 * A contract for views that restyle themselves when applyTheme is called.
 */
package com.vk.core.ui.themes

/** A view that re-applies the colours and drawables of the current theme. */
interface Themable {
    fun applyTheme()
}
