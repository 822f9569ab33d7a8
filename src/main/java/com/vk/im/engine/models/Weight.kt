/*
 * Wraps a Long as an ordering key for dialogs and messages, compared by its numeric value. The
 * value is read-only, so copy, ofValue and step each return a new Weight. The companion keeps
 * shared min and max instances, which also serve as the default start, end and bounds of a range.
 */
package com.vk.im.engine.models

import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg

/**
 * Ordering weight, ranging from [Long.MIN_VALUE] to [Long.MAX_VALUE].
 *
 * @see Direction
 */
class Weight(val value: Long) : Comparable<Weight> {
    constructor(weight: Weight) : this(weight.value)
    constructor(dialog: Dialog) : this(dialog.weight)
    constructor(msg: Msg) : this(msg.weight)

    fun copy(): Weight = Weight(this)

    fun ofValue(value: Long): Weight = Weight(value)

    /**
     * Moves the value by exactly one, so from 10, BEFORE gives 9 and AFTER gives 11.
     */
    fun step(direction: Direction): Weight {
        return when (direction) {
            Direction.BEFORE -> Weight(value - 1)
            Direction.AFTER -> Weight(value + 1)
        }
    }

    fun previous(): Weight = step(Direction.BEFORE)

    /**
     * Compares by value, so any Weight holding Long.MAX_VALUE counts, not only the shared
     * instance.
     */
    fun isMax(): Boolean = this == max

    fun isMin(): Boolean = this == min

    override fun equals(other: Any?): Boolean {
        return this === other || other is Weight && value == other.value
    }

    override fun hashCode(): Int {
        // Folds the high 32 bits into the low ones, as Long.hashCode does, so equal values hash
        // alike.
        return (value xor value.ushr(32)).toInt()
    }

    override fun toString(): String {
        return "Weight(value=$value)"
    }

    override fun compareTo(other: Weight): Int {
        val a = value
        val b = other.value
        return when {
            a < b -> -1
            a == b -> 0
            else -> 1
        }
    }

    companion object {
        private val max = Weight(Long.MAX_VALUE)
        private val min = Weight(Long.MIN_VALUE)

        @JvmStatic
        val defaultEnd: Weight
            get() = max

        val defaultStart: Weight
            get() = min

        /** The weight of something not placed yet. */
        val default: Weight = Weight(0)

        @JvmStatic
        fun max(): Weight = max

        @JvmStatic
        fun min(): Weight = min

        @JvmStatic
        fun upperBound(): Weight = defaultEnd

        fun lowerBound(): Weight = defaultStart
    }
}
