package com.vk.im.ui.components.viewcontrollers.popup

/**
 * Runs the optional positive-click listener when invoked, and does nothing if it is null.
 */
private class KickSubmitAction(private val onPositiveClickListener: (() -> Unit)?) : () -> Unit {
    override operator fun invoke() {
        onPositiveClickListener?.invoke()
    }
}
