/*
 * List row wrapping a single cart good.
 */
package com.vk.market.orders.adapter

import com.vk.dto.common.Good

internal data class GoodAdapterItem(val good: Good) : AdapterItem(ItemType.TYPE_GOOD)
