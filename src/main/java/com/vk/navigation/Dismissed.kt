/*
 * Anything the navigation can close with a single dismiss call.
 */
package com.vk.navigation

/**
 * Something shown over the screens (a dialog) that the navigation dismisses when it opens
 * another screen.
 */
interface Dismissed {
    fun dismiss()
}
