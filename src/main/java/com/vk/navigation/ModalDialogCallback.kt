/*
 * Receives show and dismiss events for modal dialogs, keyed by tag.
 */
package com.vk.navigation

/**
 * Told when a modal dialog (a bottom sheet) with the given tag is shown and dismissed.
 */
interface ModalDialogCallback {
    fun onShown(dialogTag: String)

    fun onDismissed(dialogTag: String)
}
