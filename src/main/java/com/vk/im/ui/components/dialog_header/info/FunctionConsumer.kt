/*
 * Adapts a Kotlin function to an RxJava Consumer and drops the function's return value.
 */
package com.vk.im.ui.components.dialog_header.info

import io.reactivex.functions.Consumer

internal class FunctionConsumer(
    private val function: (t: Any?) -> Any?
) : Consumer<Any?> {
    override fun accept(t: Any?) { function.invoke(t) }
}
