/*
 * Static toolbar helpers callable from Java. setupNavigation asks needsNavigationIcon, then
 * installs the arrow and a click that runs navigateBack; setup only applies the theme's title
 * colour.
 */
package com.vtosters.lite.ui

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.themes.VKThemeHelper
import com.vtosters.lite.R

/** A screen's toolbar: its colours from the theme, and its back arrow. */
object ToolbarHelper {

    /** Gives the toolbar the theme's title colour. */
    @JvmStatic
    fun setup(fragment: Fragment, toolbar: Toolbar) {
        toolbar.setTitleTextColor(VKThemeHelper.resolveColor(R.attr.toolbar_title_textColor))
    }

    /** A screen stacked above another shows the back arrow. */
    @JvmStatic
    fun needsNavigationIcon(fragment: Fragment): Boolean = fragment.isAdded && fragment.parentFragmentManager.backStackEntryCount > 0

    /** The back arrow of a stacked screen, which leaves it; false (nothing set) for a screen at the bottom. */
    @JvmStatic
    fun setupNavigation(fragment: Fragment, toolbar: Toolbar): Boolean {
        // A fragment that is not added, or sits at the bottom of its manager's back stack, gets no
        // arrow, and the toolbar is left unchanged.
        if (!needsNavigationIcon(fragment)) return false
        com.vtosters.lite.ViewUtils.setNavigationIcon(toolbar, R.drawable.ic_arrow_left_28)
        toolbar.setNavigationOnClickListener { navigateBack(fragment) }
        return true
    }

    /** Leaves the screen as the back button does. */
    @JvmStatic
    fun navigateBack(fragment: Fragment) {
        // FragmentImpl screens leave through their own finish; others fall back to the activity's
        // back press, and a fragment with no activity does nothing.
        if (fragment is FragmentImpl) fragment.finish() else fragment.activity?.onBackPressed()
    }
}
