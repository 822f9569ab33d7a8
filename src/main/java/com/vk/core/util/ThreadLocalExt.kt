/*
 * Gives any ThreadLocal a getValue operator, so a property declared "by threadLocal { ... }" reads
 * the current thread's value. A null value throws on read.
 */
package com.vk.core.util

import kotlin.reflect.KProperty

/** A value a thread, made by [init] on the thread's first read; read it as a delegated property. */
fun <T> threadLocal(init: () -> T): ThreadLocal<T> = object : ThreadLocal<T>() {
    override fun initialValue(): T = init()
}

operator fun <T> ThreadLocal<T>.getValue(thisRef: Any?, property: KProperty<*>): T = get()!!
