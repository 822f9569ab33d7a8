/*
 * Every item reaching accept goes straight to the wrapped function, once per item;
 * ChatMakeLinkComponent subscribes through it.
 */
package com.vk.im.ui.components.chat_invite.make_link

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to an RxJava Consumer so a lambda can be passed where a Consumer is
 * required.
 */
internal class FunctionConsumer<T>(private val callback: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        callback(t)
    }
}
