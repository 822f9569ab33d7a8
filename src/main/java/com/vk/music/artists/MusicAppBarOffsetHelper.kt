/*
 * Shifts a list of views as an app bar scrolls, and reports the same shift to OffsetChangeListener
 * objects. On a tablet attachTo only blocks the bar from expanding. Otherwise it calls
 * applyTopInset, which stores the inset, computes offset, moves the views to -offset and registers
 * one offset listener that reads offset on each callback.
 */
package com.vk.music.artists

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.NonBouncedAppBarLayout
import com.vk.core.util.Screen

@Suppress("NAME_SHADOWING")
class MusicAppBarOffsetHelper(private val context: Context,
                              private var height: Int,
                              private val translatedViews: List<View?>,
                              private val offsetListeners: List<OffsetChangeListener> = emptyList()) {

    private var offset: Float = 0F
    private var isTablet = false
    private var listenerAttached = false
    private var topInset: Int = 0
    private fun updateOffset(context: Context) {
        // Half the height left after the top inset and toolbar: height 600, inset 72 and toolbar
        // 168 give (600 - 72 - 168) / 2 = 180.
        offset = (height.toFloat() - topInset - getToolbarHeight(context)) / 2
    }

    private fun getToolbarHeight(context: Context): Int {
        // Stays 0 when the theme does not resolve actionBarSize, so the offset then leaves out a
        // toolbar.
        var actionBarHeight = 0
        val tv = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
        }
        return actionBarHeight
    }

    fun setHeight(height: Int) {
        this.height = height
        // Only offset changes here, and the views keep their translation until the next offset
        // callback.
        updateOffset(context)
    }

    fun attachTo(appbarLayout: View) {
        isTablet = Screen.isTablet(context)
        if (isTablet) {
            val layoutParams = appbarLayout.layoutParams as CoordinatorLayout.LayoutParams
            if (appbarLayout is NonBouncedAppBarLayout) {
                appbarLayout.setExpandingBlocked(true)
            } else if (appbarLayout is AppBarLayout) {
                layoutParams.behavior = BlockingScrollBehaviour()
            }
        } else {
            applyTopInset(appbarLayout, Screen.dp(24))
        }
    }

    fun applyTopInset(appbarLayout: View, initialTopInset: Int) {
        // Returns early after attachTo found a tablet and once a listener is attached, so the
        // inset and listener are set up at most once.
        if (isTablet) return
        if (listenerAttached) return
        this.topInset = initialTopInset

        updateOffset(context)

        translatedViews.forEach { it?.translationY = -offset }
        offsetListeners.forEach { it.translate(-offset) }

        attachOffsetListener(appbarLayout)
    }

    private fun attachOffsetListener(appbarLayout: View) {
        listenerAttached = true
        // Adds half of the bar's vertical offset to -offset: with offset 180 and verticalOffset
        // -100, targetY = -180 + 50 = -130.
        val listener: (Int) -> Unit = { offsetValue ->
            val targetY = -offset - offsetValue.toFloat() / 2
            translatedViews.forEach { it?.translationY = targetY }
            offsetListeners.forEach { it.translate(targetY) }
        }
        if (appbarLayout is NonBouncedAppBarLayout) {
            appbarLayout.addOnOffsetChangedListener(NonBouncedOffsetListener(listener))
        } else if (appbarLayout is AppBarLayout) {
            appbarLayout.addOnOffsetChangedListener(AppBarOffsetListener<AppBarLayout>(listener))
        }
    }

    private class AppBarOffsetListener<T: AppBarLayout>(private val listener: (Int) -> Unit): AppBarLayout.BaseOnOffsetChangedListener<T> {
        override fun onOffsetChanged(appBarLayout: T?, verticalOffset: Int) {
            listener(verticalOffset)
        }
    }

    private class NonBouncedOffsetListener(private val listener: (Int) -> Unit): AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            listener(verticalOffset)
        }
    }

}
