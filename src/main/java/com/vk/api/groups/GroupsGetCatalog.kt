package com.vk.api.groups

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** groups.getCatalog of category 0: the communities recommended to the user, by name. */
class GroupsGetCatalog : ApiRequest<List<String>>("groups.getCatalog") {

    init {
        param("category_id", 0)
    }

    override fun parse(response: JSONObject): List<String> {
        val items = response.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { items.getJSONObject(it).optString("name") }
    }
}
