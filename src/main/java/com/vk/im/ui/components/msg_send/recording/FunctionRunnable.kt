/*
 * Lets a no-argument Kotlin function be handed to any API that expects a Runnable.
 */
package com.vk.im.ui.components.msg_send.recording

/**
 * Helper class for Kotlin-function launching with [action] as an entry point
 */
class FunctionRunnable(
    private val action: () -> Unit
) : Runnable {

    override fun run() = action.invoke()

}
