/*
 * Object helpers for log text. safeToString catches anything toString throws and falls back to the
 * class name.
 */
package com.vk.core.extensions

/** toString that never throws: a failing toString gives the class name. */
fun Any?.safeToString(): String = try {
    toString()
} catch (e: Throwable) {
    this?.javaClass?.name ?: "null"
}

/** The simple name of the object's class. */
fun Any.className(): String = javaClass.simpleName
