/*
 * Any exception from the lambda propagates out of accept, which RxJava's Consumer allows because
 * accept is declared to throw.
 */
package com.vk.im.ui.components.dialog_header.actions

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin lambda to an RxJava Consumer, passing each item straight through.
 */
internal class FunctionConsumer(private val callback: (t: Any) -> Unit) : Consumer<Any> {
    override fun accept(it: Any) {
        callback.invoke(it)
    }
}
