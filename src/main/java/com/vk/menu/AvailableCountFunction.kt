/*
 * Exposes MenuFragment.countAvailableItems as an (Int) -> Int function object.
 */
package com.vk.menu

internal object AvailableCountFunction : (Int) -> Int {

    override fun invoke(which: Int): Int {
        return MenuFragment.countAvailableItems(which)
    }
}
