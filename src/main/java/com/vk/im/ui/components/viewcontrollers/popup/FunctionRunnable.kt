/*
 * Wraps a Kotlin lambda as a Runnable so it can be posted to a Handler.
 */
package com.vk.im.ui.components.viewcontrollers.popup

internal class FunctionRunnable(private val function: () -> Unit) : Runnable {

    override fun run() {
        function()
    }
}
