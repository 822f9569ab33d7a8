package com.vk.im.ui.components.msg_list

import io.reactivex.functions.Consumer

/** Adapts a Kotlin function to an Rx [Consumer]. */
internal class MsgListComponentConsumer<T>(private val accept: (T) -> Unit) : Consumer<T> {
    /**
     * Forwards each emitted item to the wrapped function unchanged.
     */
    override fun accept(e: T) = accept.invoke(e)
}
