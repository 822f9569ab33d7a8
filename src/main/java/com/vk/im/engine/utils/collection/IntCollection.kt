/*
 * Defines a small int collection API whose defaults are all built from size, iterator, add and
 * remove, backed by an insertion-ordered list or set. Arrays, lists and joined strings go through
 * a boxed list taken from the iterator, so they follow the iteration order.
 */
package com.vk.im.engine.utils.collection

/** A collection of ints: a list ([IntArrayList]) or a set ([IntArraySet]). */
interface IntCollection : Iterable<Int> {

    interface Visitor {
        fun accept(id: Int)
    }

    fun size(): Int

    fun isEmpty(): Boolean = size() == 0

    fun isNotEmpty(): Boolean = !isEmpty()

    fun contains(value: Int): Boolean

    fun add(value: Int): Boolean

    fun addAll(values: Iterable<Int>): Boolean {
        var changed = false
        // The or does not short-circuit and add runs first anyway, so every value is added; the
        // result is true if any single add changed the collection.
        for (value in values) changed = add(value) or changed
        return changed
    }

    fun remove(value: Int): Boolean

    fun addIf(value: Int, condition: Boolean) {
        if (condition) add(value)
    }

    fun clear()

    /** The value at [index] in the order the collection iterates. */
    operator fun get(index: Int): Int = iterator().asSequence().elementAt(index)

    fun toArray(): IntArray = toIntArray()

    fun removeAll(values: IntCollection): Boolean {
        var changed = false
        // The values are copied first, so removing a collection from itself never iterates over it
        // while it changes.
        for (value in values.toList()) changed = remove(value) or changed
        return changed
    }

    fun forEach(visitor: Visitor) {
        for (value in this) visitor.accept(value)
    }

    fun toIntArray(): IntArray = toList().toIntArray()

    fun toList(): List<Int> = iterator().asSequence().toList()

    fun join(separator: String): String = toList().joinToString(separator)

    fun copy(): IntCollection
}

/** An [IntCollection] without repeats. */
interface IntSet : IntCollection {
    override fun copy(): IntSet
}

/** A list of ints. */
class IntArrayList(capacity: Int = 10) : IntCollection {

    /**
     * Backed by a boxed ArrayList: get and set are direct, while contains and remove scan from the
     * start.
     */
    private val values = ArrayList<Int>(capacity)

    constructor(from: Iterable<Int>) : this() {
        addAll(from)
    }

    override operator fun get(index: Int): Int = values[index]

    fun ensureCapacity(capacity: Int) = values.ensureCapacity(capacity)

    operator fun set(index: Int, value: Int) {
        values[index] = value
    }

    override fun size() = values.size

    override fun contains(value: Int) = values.contains(value)

    override fun add(value: Int) = values.add(value)

    /**
     * Removes the first occurrence equal to value, not the element at that index.
     */
    override fun remove(value: Int) = values.remove(value)

    override fun clear() = values.clear()

    override fun iterator(): Iterator<Int> = values.iterator()

    override fun copy() = IntArrayList(values)

    /**
     * Equal only to another IntArrayList with the same values in the same order, and never to an
     * IntArraySet.
     */
    override fun equals(other: Any?) = other is IntArrayList && values == other.values

    override fun hashCode() = values.hashCode()

    override fun toString() = values.toString()

    companion object {
        @JvmStatic
        fun of(vararg values: Int) = IntArrayList(values.asIterable())
    }
}

/** A set of ints that keeps the order they were added in. */
class IntArraySet(capacity: Int = 10) : IntSet {

    private val values = LinkedHashSet<Int>(capacity)

    constructor(from: Iterable<Int>) : this() {
        addAll(from)
    }

    override fun size() = values.size

    override fun contains(value: Int) = values.contains(value)

    /**
     * Returns false for a value already present, which keeps its first position.
     */
    override fun add(value: Int) = values.add(value)

    override fun remove(value: Int) = values.remove(value)

    override fun clear() = values.clear()

    override fun iterator(): Iterator<Int> = values.iterator()

    override fun copy() = IntArraySet(values)

    /**
     * Set equality ignores order, so two sets with the same values added in different orders are
     * equal.
     */
    override fun equals(other: Any?) = other is IntArraySet && values == other.values

    override fun hashCode() = values.hashCode()

    override fun toString() = values.toString()

    companion object {
        @JvmStatic
        fun fromArray(values: IntArray?) = IntArraySet(values?.asIterable() ?: emptyList())
    }
}
