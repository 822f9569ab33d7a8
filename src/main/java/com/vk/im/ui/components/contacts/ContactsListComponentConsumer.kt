/*
 * Lets a Kotlin callback that takes Any be passed where RxJava expects a Consumer.
 */
package com.vk.im.ui.components.contacts

import io.reactivex.functions.Consumer

/**
 * Адаптер функции к Consumer
 */
private class ContactsListComponentConsumer(private val callback: (Any) -> Unit) : Consumer<Any> {
    override fun accept(t: Any) {
        callback(t)
    }
}
