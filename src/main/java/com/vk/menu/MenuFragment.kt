package com.vk.menu

/**
 * The classic (old-design) menu. Its screen is not in this build (the menu tab shows
 * SearchMenuFragment); what stands here is the count of sections it asks the server for.
 */
class MenuFragment {
    companion object {
        /** The sections that fit a screen [screenWidth] pixels wide, by the menu's column formula. */
        @JvmStatic
        fun countAvailableItems(screenWidth: Int): Int = SearchMenuFragment.calculateColumnCount(screenWidth)

        @JvmStatic
        fun getMenuItemsCount(): Int = Math.abs(MenuUtils.countItems(AvailableCountFunction))
    }
}
