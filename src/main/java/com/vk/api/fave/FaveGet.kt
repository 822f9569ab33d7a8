/*
 * Builds a fave.get call from optional filters and turns each item into a FaveEntry with its type
 * string and, for products and links, the parsed content. Every optional filter that is null is
 * left out of the call. The entries and the answer's count together form FaveResponseEntries.
 */
package com.vk.api.fave

import com.vk.api.base.ApiRequest
import com.vk.dto.attachments.Product
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.Good
import com.vk.dto.photo.Photo
import com.vk.fave.entities.FaveEntry
import com.vk.fave.entities.FaveResponseEntries
import com.vk.fave.entities.FaveType
import org.json.JSONObject

/**
 * fave.get: a page of the user's saved items, of one [type] when given, of one tag when [tagId]
 * is given, and links of one [source] (the site or mini app they come from) when given.
 */
class FaveGet(
    offset: Int,
    count: Int,
    tagId: Int?,
    ref: String?,
    extended: Boolean,
    type: FaveType?,
    source: String?
) : ApiRequest<FaveResponseEntries>("fave.get") {
    init {
        param("offset", offset)
        param("count", count)
        // A null tag id leaves tag_id out; otherwise it is sent as its decimal string.
        param("tag_id", tagId?.toString())
        param("ref", ref)
        param("extended", extended)
        param("item_type", type?.apiName)
        param("source", source)
    }

    override fun parse(response: JSONObject): FaveResponseEntries {
        val json = response.getJSONObject("response")
        val items = json.getJSONArray("items")
        val entries = (0 until items.length()).map { i ->
            val item = items.getJSONObject(i)
            val type = item.optString("type")
            // Only products and links get content. Any other type, or a product or link whose
            // object is missing, gets null content.
            val content: Any? = when (type) {
                FaveType.PRODUCT.apiName -> item.optJSONObject("product")?.let { Good(it, null) }
                FaveType.LINK.apiName -> item.optJSONObject("link")?.let { parseLink(it) }
                else -> null
            }
            // An item without a seen field counts as seen.
            FaveEntry(type, content).apply { isSeen = item.optBoolean("seen", true) }
        }
        return FaveResponseEntries(entries, json.optInt("count"))
    }

    /**
     * The link's url becomes the snippet's url. A missing title or item_id becomes null, a missing
     * photo or product is not set, and is_app defaults to false.
     */
    private fun parseLink(json: JSONObject) = SnippetAttachment(json.optString("url")).apply {
        itemId = json.optString("item_id", null)
        title = json.optString("title", null)
        photo = json.optJSONObject("photo")?.let { Photo(it) }
        product = json.optJSONObject("product")?.let { Product(it) }
        isApp = json.optBoolean("is_app")
    }
}
