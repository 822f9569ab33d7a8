/*
 * Kotlin collection-style helpers for SparseArray, SparseBooleanArray and SparseIntArray, plus
 * static forwards in SparseArrayExtensions. Lookups go through indexOfKey, a binary search over
 * the sorted keys. Readers walk index 0 until size() with keyAt and valueAt, so results come in
 * ascending key order. The mapping and filtering helpers return a new array and leave the receiver
 * unchanged.
 */
package com.vk.core.extensions

import android.util.SparseArray

/**
 * indexOfKey returns a negative insertion point for an absent key, so any value of 0 or more means
 * the key is present.
 */
fun <T> SparseArray<T>.containsKey(key: Int): Boolean = indexOfKey(key) >= 0

fun <T> SparseArray<T>.notContainsKey(key: Int): Boolean = indexOfKey(key) < 0

fun <T> SparseArray<T>.doesNotContain(key: Int): Boolean = indexOfKey(key) < 0

fun <T> SparseArray<T>.isEmpty(): Boolean = size() == 0

fun <T> SparseArray<T>.isNotEmpty(): Boolean = size() != 0

@OptIn(kotlin.contracts.ExperimentalContracts::class)
fun <T> SparseArray<T>?.isNotNullOrEmpty(): Boolean {
    // The contract lets a Kotlin caller use the receiver as non-null after a true result, with no
    // extra null check.
    kotlin.contracts.contract { returns(true) implies (this@isNotNullOrEmpty != null) }
    return this != null && size() != 0
}

/**
 * Walking by index gives the keys sorted: put(5) then put(2) reads back as [2, 5].
 */
fun <T> SparseArray<T>.keys(): List<Int> = (0 until size()).map { keyAt(it) }

fun <T> SparseArray<T>.values(): List<T> = (0 until size()).map { valueAt(it) }

fun <T> SparseArray<T>.putAll(from: SparseArray<out T>) {
    // A key already in this array takes from's value; keys found only here stay as they are.
    for (i in 0 until from.size()) put(from.keyAt(i), from.valueAt(i))
}

operator fun <T> SparseArray<T>.set(key: Int, value: T) = put(key, value)

fun <T> SparseArray<T>.putValue(key: Int, value: T) = put(key, value)

/**
 * Sized to the pair count up front. A repeated key keeps the last pair's value: (1 to a, 1 to b)
 * gives {1: b}.
 */
fun <T> sparseArrayOf(vararg pairs: Pair<Int, T>): SparseArray<T> =
    SparseArray<T>(pairs.size).also { array -> pairs.forEach { array.put(it.first, it.second) } }

/**
 * get returns null both for an absent key and for a key stored with a null value.
 */
fun <T> SparseArray<T>.getOrNull(key: Int): T? = get(key)

fun <T> SparseArray<T>.toList(): List<T> = values()

fun <T> SparseArray<T>.toKeyList(): List<Int> = keys()

fun <T> SparseArray<T>.toValueList(): List<T> = values()

/** The same keys with each value mapped. */
inline fun <T, R> SparseArray<T>.mapValues(transform: (T) -> R): SparseArray<R> {
    // Sized to size() up front. Keys arrive ascending, so each put lands at the end of the result.
    val result = SparseArray<R>(size())
    for (i in 0 until size()) result.put(keyAt(i), transform(valueAt(i)))
    return result
}

/** The same keys with each value mapped; a null result leaves its key out. */
inline fun <T, R> SparseArray<T>.mapNotNullValues(transform: (T) -> R?): SparseArray<R> {
    val result = SparseArray<R>(size())
    // transform runs once per value, in ascending key order. The result can have fewer entries
    // than the receiver.
    for (i in 0 until size()) transform(valueAt(i))?.let { result.put(keyAt(i), it) }
    return result
}

/** The values keyed anew by [key]; a null key leaves its value out, a repeated key keeps the last. */
inline fun <T> SparseArray<T>.associateBy(key: (T) -> Int?): SparseArray<T> {
    val result = SparseArray<T>(size())
    for (i in 0 until size()) {
        val value = valueAt(i)
        // Entries are keyed by the value, not the old key. If values a then b both give key 3, b
        // overwrites a and the result is {3: b}.
        key(value)?.let { result.put(it, value) }
    }
    return result
}

/** The same helpers for Java callers and for calls that name the holder. */
object SparseArrayExtensions {

    @JvmStatic
    fun <T> notContains(array: SparseArray<T>, key: Int): Boolean = array.notContainsKey(key)

    @JvmStatic
    fun <T> isEmpty(array: SparseArray<T>): Boolean = array.isEmpty()

    @JvmStatic
    fun <T> containsKey(array: SparseArray<T>, key: Int): Boolean = array.containsKey(key)

    @JvmStatic
    fun <T> values(array: SparseArray<T>): List<T> = array.values()

    @JvmStatic
    fun <T> put(array: SparseArray<T>, key: Int, value: T) = array.put(key, value)

    @JvmStatic
    fun <T> putAll(to: SparseArray<T>, from: SparseArray<out T>) = to.putAll(from)

    @JvmStatic
    fun putAll(to: android.util.SparseBooleanArray, from: android.util.SparseBooleanArray) {
        // Keys already in to are overwritten with from's values.
        for (i in 0 until from.size()) to.put(from.keyAt(i), from.valueAt(i))
    }

    @JvmStatic
    fun <T> emptySparseArray(): SparseArray<T> = SparseArray(0)

    @JvmStatic
    fun set(array: android.util.SparseBooleanArray, key: Int, value: Boolean) = array.put(key, value)
}

/** A new array with the entries whose value matches [predicate]. */
inline fun <T> SparseArray<T>.filter(predicate: (T) -> Boolean): SparseArray<T> {
    // Unlike the mappers, the array starts at default capacity and grows as matches are added.
    val result = SparseArray<T>()
    for (i in 0 until size()) if (predicate(valueAt(i))) result.put(keyAt(i), valueAt(i))
    return result
}

/**
 * Lets Kotlin write array[key] = value on a SparseBooleanArray.
 */
operator fun android.util.SparseBooleanArray.set(key: Int, value: Boolean) = put(key, value)

fun android.util.SparseBooleanArray.putAll(from: android.util.SparseBooleanArray) {
    // Keys already present take from's values; other keys are kept.
    for (i in 0 until from.size()) put(from.keyAt(i), from.valueAt(i))
}

/** `array[key] = value`. */
operator fun android.util.SparseIntArray.set(key: Int, value: Int) = put(key, value)
