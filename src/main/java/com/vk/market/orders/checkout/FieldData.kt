/*
 * Sealed base for field values; each subclass reports whether its value is empty.
 */
package com.vk.market.orders.checkout

sealed class FieldData {
    abstract val isEmpty: Boolean
}
