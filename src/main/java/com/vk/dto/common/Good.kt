package com.vk.dto.common

import org.json.JSONObject

/** A product of a shop. */
open class Good(@JvmField val ownerId: Int, @JvmField val id: Int) {

    @JvmField var title: String? = null
    @JvmField var priceText: String? = null
    /** How many of it are in the user's cart. */
    @JvmField var cartQuantity: Int = 0

    /** A good from the server's JSON; [extra] is not used by this DTO. */
    constructor(json: JSONObject, @Suppress("UNUSED_PARAMETER") extra: Any?) : this(json.optInt("owner_id"), json.optInt("id")) {
        title = json.optString("title", null)
        priceText = json.optJSONObject("price")?.optString("text", null)
        cartQuantity = json.optInt("cart_quantity")
    }

    fun toJson(): JSONObject = JSONObject()
        .put("owner_id", ownerId)
        .put("id", id)
        .put("title", title)
        .put("price", JSONObject().put("text", priceText))
        .put("cart_quantity", cartQuantity)
}
