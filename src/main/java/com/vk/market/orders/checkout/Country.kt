/*
 * Pairs a numeric country id with an optional display name.
 */
package com.vk.market.orders.checkout

data class Country(val id: Int, val name: String?)
