package com.vk.navigation

/**
 * An activity that hosts screens and opens the fragments that a [Navigator] names.
 */
interface NavigationDelegateProvider {
    fun getNavigationDelegate(): NavigationDelegate<*>
}
