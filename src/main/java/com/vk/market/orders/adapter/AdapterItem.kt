/*
 * Sealed base of cart rows; the type argument is not stored.
 */
package com.vk.market.orders.adapter

sealed class AdapterItem(type: ItemType)
