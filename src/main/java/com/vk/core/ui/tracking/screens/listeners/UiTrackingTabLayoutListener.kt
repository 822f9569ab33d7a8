/*
 * A tab selection listener that maps the selected tab's position to a statistics screen from a
 * list set beforehand.
 */
package com.vk.core.ui.tracking.screens.listeners

import com.google.android.material.tabs.TabLayout
import com.vk.stat.scheme.SchemeStat

/**
 * Follows the tabs of a tab strip as statistics screens: the selected tab's screen, by its
 * position among [setNavigationScreens]' list. The statistics are not sent in this build.
 */
class UiTrackingTabLayoutListener : TabLayout.OnTabSelectedListener {
    private var screens: List<SchemeStat.EventScreen> = emptyList()

    /** The screen of the tab selected last; null before any. */
    var currentScreen: SchemeStat.EventScreen? = null
        private set

    fun setNavigationScreens(screens: List<SchemeStat.EventScreen>) {
        this.screens = screens
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // getOrNull gives null for a position outside the list, for example tab 4 with three
        // screens, or -1 for a tab that isn't attached.
        currentScreen = screens.getOrNull(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
