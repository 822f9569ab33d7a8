/*
 * Wraps a no-argument action as a function object, and invoking it runs that action.
 */
package com.vk.im.ui.components.contacts

private class RequestContactPermissions(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
