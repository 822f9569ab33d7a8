/*
 * Receives the new count of open dialogs after each change.
 */
package com.vk.navigation

/**
 * Told how many dialogs are open over the screens whenever that number changes.
 */
interface DialogStackChangeListener {
    fun onDialogStackChanged(count: Int)
}
