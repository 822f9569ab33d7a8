/*
 * Holds a titled price line with optional money and an importance flag.
 */
package com.vk.market.orders.checkout

data class MoneyRecord(val title: String?, val amount: Money?, val isImportant: Boolean)
