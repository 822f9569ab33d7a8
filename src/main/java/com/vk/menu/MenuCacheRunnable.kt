/*
 * Adapts a Kotlin () -> Unit lambda to Runnable, calling it on every run.
 */
package com.vk.menu

internal class MenuCacheRunnable(private val function: () -> Unit) : Runnable {

    override fun run() {
        function.invoke()
    }
}
