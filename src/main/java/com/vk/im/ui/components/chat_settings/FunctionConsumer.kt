/*
 * Adapts a Kotlin function to an RxJava Consumer and discards the function's return value.
 */
package com.vk.im.ui.components.chat_settings

import io.reactivex.functions.Consumer

private class FunctionConsumer(private val function: (Any?) -> Any?) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }
}
