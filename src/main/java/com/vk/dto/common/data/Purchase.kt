package com.vk.dto.common.data

/** Something sold through the store's in-app billing: its product id and the price the store gives. */
abstract class Purchase(
    @JvmField val merchantProductId: String
) {
    /** The price as the store writes it, once loaded. */
    @JvmField
    var price: String? = null
}
