/*
 * Declares one method, so callers can read a row's current adapter index.
 */
package com.vk.core.util

/** Where a list row stands in its adapter now (a holder's position, read when it is needed). */
interface AdapterPosition {
    fun getPosition(): Int
}
