/*
 * Wraps a nullable value so it can travel through Rx streams. get and orNull both return the raw
 * value, and ofNullable sends every null to one shared empty instance.
 */
package com.vk.core.util

/** A value that may be absent, to pass through Rx streams (which take no nulls). */
class Optional<T> private constructor(private val value: T?) {

    fun get(): T? = value

    fun orNull(): T? = value

    fun isPresent() = value != null

    /**
     * equals and hashCode go by the held value, so two empties are equal and hash to 0.
     */
    override fun equals(other: Any?) = other is Optional<*> && value == other.value

    override fun hashCode() = value?.hashCode() ?: 0

    companion object {
        /**
         * One empty instance serves every type parameter; the cast in empty is sound because that
         * instance holds no value.
         */
        private val EMPTY = Optional<Any>(null)

        @JvmStatic
        fun <T> ofNullable(value: T?): Optional<T> = if (value == null) empty() else Optional(value)

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> empty(): Optional<T> = EMPTY as Optional<T>
    }
}
