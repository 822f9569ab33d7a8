/*
 * Holds the value in an Any slot with a private UNSET marker instead of null, so a null made by
 * init is kept and not rebuilt. It takes no lock, unlike LazyProvider.
 */
package com.vk.core.util

import kotlin.reflect.KProperty

/**
 * A lazy value that can be dropped: made by [init] on first read, made anew on the first read
 * after [reset] (or [destroy]).
 */
class ResettableLazy<T>(private val init: () -> T) {
    private var value: Any? = UNSET

    @Suppress("UNCHECKED_CAST")
    fun get(): T {
        // init runs only while the slot holds UNSET, at the first read or the first read after
        // reset.
        if (value === UNSET) value = init()
        return value as T
    }

    fun isInitialized(): Boolean = value !== UNSET

    fun reset() {
        value = UNSET
    }

    /** The value is let go (as [reset]). */
    fun destroy() = reset()

    private object UNSET
}

fun <T> resettableLazy(init: () -> T): ResettableLazy<T> = ResettableLazy(init)

operator fun <T> ResettableLazy<T>.getValue(thisRef: Any?, property: KProperty<*>): T = get()
