/*
 * Requests tags.getList and builds a VKList whose total is the server's count (0 when absent) and
 * whose second argument is the page size, then appends one Tag per item in order.
 */
package com.vk.api.tags

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.tags.Tag
import org.json.JSONObject

/**
 * tags.getList: the tags that link goods to the items of [ownerId] of [contentType], at most
 * [count], those whose titles hold [query] when it is given.
 */
class TagsGetList(ownerId: Int, count: Int, query: String?, contentType: Tag.ContentType) :
    ApiRequest<VKList<Tag>>("tags.getList") {
    init {
        param("owner_id", ownerId)
        param("count", count)
        param("q", query)
        param("content_type", contentType.apiName)
    }

    override fun parse(response: JSONObject): VKList<Tag> {
        val json = response.getJSONObject("response")
        val items = json.getJSONArray("items")
        // count is the server-side total, which can exceed this page; items.length() is only the
        // number of tags parsed here.
        val list = VKList<Tag>(json.optInt("count"), items.length())
        for (i in 0 until items.length()) list.add(Tag(items.getJSONObject(i)))
        return list
    }
}
