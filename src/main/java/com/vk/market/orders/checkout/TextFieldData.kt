/*
 * Text field value; it is empty when it is null or has zero length.
 */
package com.vk.market.orders.checkout

data class TextFieldData(val value: CharSequence?) : FieldData() {
    override val isEmpty: Boolean = value == null || value.isEmpty()
}
