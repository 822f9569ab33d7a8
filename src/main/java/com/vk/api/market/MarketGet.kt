package com.vk.api.market

import com.vk.api.base.ApiRequest
import com.vk.dto.common.Good
import com.vk.dto.common.data.VKList
import org.json.JSONObject

/** market.get: a page of the goods of the shop of [ownerId] (negative: a group). */
class MarketGet(ownerId: Int, offset: Int, count: Int) : ApiRequest<VKList<Good>>("market.get") {
    init {
        param("owner_id", ownerId)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(response: JSONObject): VKList<Good> = parseGoods(response)

    companion object {
        /** The {"count", "items"} answer as goods. */
        fun parseGoods(response: JSONObject): VKList<Good> {
            val json = response.getJSONObject("response")
            val items = json.getJSONArray("items")
            val list = VKList<Good>(json.optInt("count"), items.length())
            for (i in 0 until items.length()) list.add(Good(items.getJSONObject(i), null))
            return list
        }
    }
}
