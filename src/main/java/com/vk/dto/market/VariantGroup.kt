/*
 * Converts a group of variants to and from JSON with the same keys, so fromJson reads back what
 * toJson writes.
 */
package com.vk.dto.market

import org.json.JSONArray
import org.json.JSONObject

/** The variants of a good along one property (size, colour...); each variant is a good of its own. */
class VariantGroup(val name: String?, val variants: List<Variant>) {
    class Variant(val name: String, val itemId: Int?, val isSelected: Boolean, val isUnavailable: Boolean)

    fun toJson(): JSONObject = JSONObject()
        .put("name", name)
        .put("variants", JSONArray(variants.map {
            /**
             * org.json drops a key that is put with a null value. A variant with no item id
             * therefore has no item_id key, which fromJson maps back to null.
             */
            JSONObject().put("name", it.name).put("item_id", it.itemId)
                .put("is_selected", it.isSelected).put("is_unavailable", it.isUnavailable)
        }))

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): VariantGroup {
            val variants = json.optJSONArray("variants") ?: JSONArray()
            return VariantGroup(json.optString("name", null), (0 until variants.length()).map {
                val v = variants.getJSONObject(it)
                // has() keeps a missing item id apart from 0.
                Variant(v.optString("name"), if (v.has("item_id")) v.optInt("item_id") else null,
                    v.optBoolean("is_selected"), v.optBoolean("is_unavailable"))
            })
        }
    }
}
