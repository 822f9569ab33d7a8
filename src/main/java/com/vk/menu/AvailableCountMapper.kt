/*
 * Exposes calculateColumnCount as an Int-to-Int function of screen width.
 */
package com.vk.menu

internal object AvailableCountMapper : (Int) -> Int {
    override operator fun invoke(screenWidth: Int) =
        SearchMenuFragment.calculateColumnCount(screenWidth)
}
