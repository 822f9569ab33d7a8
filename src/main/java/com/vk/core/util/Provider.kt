/*
 * A lazily built value that can be dropped and rebuilt. LazyProvider is the one implementation
 * here, and provider() makes one. The getValue operators let it serve as a Kotlin property
 * delegate.
 */
package com.vk.core.util

import kotlin.reflect.KProperty

/**
 * A value built on first use, which reset() drops so that the next use builds it anew.
 */
interface Provider<T> {
    fun get(): T
    fun reset()

    /** Whether the value is built (and not reset since). */
    fun isInitialized(): Boolean

    /** Lets go of the value, as [reset]. */
    fun release() = reset()

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()
}

class LazyProvider<T> private constructor(private val factory: () -> T) : Provider<T> {
    @Volatile
    private var value: T? = null

    /**
     * Double-checked locking on the volatile field: the read outside the lock serves the common
     * case, and the second read inside it stops two threads both running factory. A factory
     * returning null counts as unbuilt and runs again on the next get.
     */
    override fun get(): T = value ?: synchronized(this) { value ?: factory().also { value = it } }

    /**
     * Clears without the lock, so the next get outside the lock sees null and rebuilds.
     */
    override fun reset() {
        value = null
    }

    override fun isInitialized(): Boolean = value != null

    companion object {
        @JvmStatic
        fun <T> create(factory: () -> T): Provider<T> = LazyProvider(factory)
    }
}

fun <T> provider(factory: () -> T): Provider<T> = LazyProvider.create(factory)

/**
 * Provider already has a member getValue, and members win over extensions in Kotlin; the
 * suppression quiets that warning.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
operator fun <T> Provider<T>.getValue(thisRef: Any?, property: KProperty<*>): T = get()
