/*
 * Adapts a Kotlin error callback into an RxJava Consumer of Throwable.
 */
package com.vk.music.k

import io.reactivex.functions.Consumer

internal class ErrorHandlerConsumer(private val function: Function1<Throwable, Unit>) :
    Consumer<Throwable> {

    override fun accept(t: Throwable) {
        function.invoke(t)
    }
}
