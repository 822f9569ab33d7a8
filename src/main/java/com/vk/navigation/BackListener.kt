/*
 * Lets a view act on a back press before the screen does.
 */
package com.vk.navigation

/**
 * A view that handles the back press itself while it is shown.
 */
interface BackListener {
    fun onBack()

    /** Takes the back press (true) or leaves it to the screen (false). */
    fun handleBackPressed(): Boolean
}
