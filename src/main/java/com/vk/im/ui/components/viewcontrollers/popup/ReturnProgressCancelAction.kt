package com.vk.im.ui.components.viewcontrollers.popup

/**
 * Invokes the optional cancel listener when called, and does nothing if it is null.
 */
private class ReturnProgressCancelAction(private val onCancelListener: (() -> Unit)?) : () -> Unit {
    override operator fun invoke() {
        onCancelListener?.invoke()
    }
}
