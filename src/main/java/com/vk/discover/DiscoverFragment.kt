/*
 * Holds only the nested ShadowController; the outer class has a private constructor and nothing
 * that creates it.
 */
package com.vk.discover

import android.view.View

/**
 * The discover screen is no part of this tree; the lists reach only its [ShadowController].
 */
class DiscoverFragment private constructor() {

    /** The shadow under the discover screen's header ([view]), shown once its list scrolls. */
    class ShadowController(private val view: View) {
        fun setShadowVisible(visible: Boolean) {
            // Shows the shadow as a 4dp elevation converted by screen density; zero removes it.
            view.elevation = if (visible) view.resources.displayMetrics.density * 4 else 0f
        }
    }
}
