package com.vk.navigation

/**
 * A view that handles the back press itself while it is shown.
 */
interface BackListener {
    fun onBack()
}
