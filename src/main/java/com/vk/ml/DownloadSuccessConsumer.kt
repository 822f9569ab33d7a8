/*
 * Ignores the emitted value and runs the callback after a successful download.
 */
package com.vk.ml

import io.reactivex.functions.Consumer

internal class DownloadSuccessConsumer(private val consumer: () -> Unit) : Consumer<Any?> {
    override fun accept(any: Any?) {
        consumer()
    }
}
