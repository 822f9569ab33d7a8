/*
 * Adds a search menu item to the toolbar found under the given root view, and toggles an animated
 * search view and its shadow when the item is tapped. Hiding, from either the search back button
 * or hideSearch, clears the query, runs the closing animation and calls onHide when the animation
 * ends.
 */
package com.vk.im.ui.components.viewcontrollers.search

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.vk.extensions.isVisible
import com.vk.core.view.search.MilkshakeSearchAnimationHelper
import com.vk.core.view.search.MilkshakeSearchView
import com.vk.im.ui.R
/**
 * Search for auto adding to any toolbar
 *
 * @param view Root view toolbar fragment or activity
 */
class ToolbarSearchVc(view: View, private val onHide: (() -> Unit)? = null) {

    private val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
    private val shadowView = view.findViewById<View>(R.id.vkim_search_shadow)
    private val searchView = view.findViewById<MilkshakeSearchView>(R.id.vkim_search)
    private val searchHelper = MilkshakeSearchAnimationHelper(searchView, shadowView)

    init {
        toolbar.inflateMenu(R.menu.vkim_menu_search)
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                // Taps made while an animation runs are ignored, so toggle is never started twice
                // at once.
                R.id.vkim_search_menu -> if (!searchHelper.isAnimating()) searchHelper.toggle()
            }
            true
        }
        searchView.setOnBackClickListener {
            tryHideSearch()
        }
    }

    fun getTextChanges() = searchView.queryChanges(200)

    fun hideSearch() = tryHideSearch()

    private fun tryHideSearch(): Boolean {
        // Returns false with no change when the search is already hidden or still animating, and
        // returns true once hiding has started.
        if (searchView.isVisible() && !searchHelper.isAnimating()) {
            searchView.setQuery("")
            searchHelper.toggle {
                  onHide?.invoke()
            }
            return true
        }
        return false
    }
}
