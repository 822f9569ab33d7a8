/*
 * One picker row: title, display flags and its click action.
 */
package com.vk.market.orders

data class DialogEntry(
    val title: CharSequence,
    val enabled: Boolean,
    val selected: Boolean,
    val highlighted: Boolean,
    val onClick: () -> Unit
)
