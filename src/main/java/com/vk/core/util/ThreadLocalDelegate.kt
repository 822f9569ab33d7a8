/*
 * Backs a read-only delegated property with a ThreadLocal whose initialValue calls init. Each
 * thread runs init once, on its first read, and later reads on that thread return the same value.
 */
package com.vk.core.util

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A property delegate that keeps one value a thread, made by init on first read. */
class ThreadLocalDelegate<T>(init: () -> T) : ReadOnlyProperty<Any?, T> {

    private val local = object : ThreadLocal<T>() {
        override fun initialValue(): T = init()
    }

    /**
     * If init returns null, the !! makes every read on that thread throw NullPointerException.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = local.get()!!

    companion object {
        fun <T> threadLocal(init: () -> T) = ThreadLocalDelegate(init)
    }
}
