/*
 * Holds an amount as a Long together with an optional currency.
 */
package com.vk.market.orders.checkout

data class Money(val amount: Long, val currency: String?)
