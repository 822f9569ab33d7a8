/*
 * Wraps a function that takes Unit so RxJava code can subscribe it as a Consumer; every accept
 * call runs it once.
 */
package com.vk.im.ui.components.msg_send.recording

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to an Rx [Consumer].
 */
private class FunctionConsumer(
        private val function: (Unit) -> Unit
) : Consumer<Unit> {
    /**
     * Passes the Rx value straight through, so the wrapped function runs once per emitted item.
     */
    override fun accept(t: Unit) {
        function(t)
    }
}
