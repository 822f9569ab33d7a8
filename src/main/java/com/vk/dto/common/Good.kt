package com.vk.dto.common

import com.vk.core.serialize.Serializer
import com.vk.dto.market.VariantGroup
import com.vk.dto.photo.Photo
import org.json.JSONObject

/** A product of a shop; it travels (in an Intent, a Bundle) as its JSON. */
open class Good(@JvmField val ownerId: Int, @JvmField val id: Int) : Serializer.StreamParcelableAdapter() {

    @JvmField var title: String? = null
    @JvmField var priceText: String? = null
    /** How many of it are in the user's cart. */
    @JvmField var cartQuantity: Int = 0
    /** The price in hundredths of [currency]. */
    @JvmField var price: Long = 0
    /** The name of the price's currency. */
    @JvmField var currency: String? = null
    @JvmField var imageUrl: String? = null
    /** 0: can be ordered; else not (deleted, out of stock). */
    @JvmField var availability: Int = 0
    @JvmField var variantGroups: List<VariantGroup> = emptyList()
    @JvmField var photos: List<Photo>? = null

    /** How many of it an order holds. */
    @JvmField var quantity: Int = 0
    /** The good's properties (size, colour...) as an order names them. */
    @JvmField var propertyValues: List<PropertyValue>? = null

    class PropertyValue(val name: String, val value: String)

    fun isAvailable(): Boolean = availability == 0

    /** A good from the server's JSON; [extra] is not used by this DTO. */
    constructor(json: JSONObject, @Suppress("UNUSED_PARAMETER") extra: Any?) : this(json.optInt("owner_id"), json.optInt("id")) {
        title = json.optString("title", null)
        priceText = json.optJSONObject("price")?.optString("text", null)
        cartQuantity = json.optInt("cart_quantity")
        json.optJSONObject("price")?.let {
            price = it.optString("amount").toLongOrNull() ?: 0
            currency = it.optJSONObject("currency")?.optString("name", null)
        }
        imageUrl = json.optString("thumb_photo", null)
        availability = json.optInt("availability")
        photos = json.optJSONArray("photos")?.let { p -> (0 until p.length()).map { Photo(p.getJSONObject(it)) } }
        quantity = json.optInt("quantity")
        propertyValues = json.optJSONArray("property_values")?.let { values ->
            (0 until values.length()).map { values.getJSONObject(it).let { v -> PropertyValue(v.optString("name"), v.optString("value")) } }
        }
        variantGroups = json.optJSONArray("variants_grouping")?.let { groups ->
            (0 until groups.length()).map { VariantGroup.fromJson(groups.getJSONObject(it)) }
        } ?: emptyList()
    }

    fun toJson(): JSONObject = JSONObject()
        .put("owner_id", ownerId)
        .put("id", id)
        .put("title", title)
        .put("price", JSONObject().put("text", priceText).put("amount", price.toString())
            .put("currency", JSONObject().put("name", currency)))
        .put("thumb_photo", imageUrl)
        .put("availability", availability)
        .put("variants_grouping", org.json.JSONArray(variantGroups.map { it.toJson() }))
        .put("cart_quantity", cartQuantity)
        .put("photos", photos?.let { p -> org.json.JSONArray(p.map { photo -> JSONObject().put("id", photo.id).put("owner_id", photo.ownerId)
            .put("sizes", org.json.JSONArray(photo.image.imageSizes.map { JSONObject().put("url", it.url).put("width", it.width).put("height", it.height).put("type", it.type) })) }) })
        .put("quantity", quantity)
        .put("property_values", propertyValues?.let { v -> org.json.JSONArray(v.map { JSONObject().put("name", it.name).put("value", it.value) }) })

    override fun serializeTo(s: Serializer) = s.writeString(toJson().toString())

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Good>() {
            override fun createFromSerializer(s: Serializer) = Good(JSONObject(s.readString()), null)

            override fun newArray(size: Int) = arrayOfNulls<Good>(size)
        }
    }
}
