/*
 * Requests one page of the user's cart in a group's shop and reads the answer into a VKList of
 * goods.
 */
package com.vk.api.market

import com.vk.api.base.ApiRequest
import com.vk.dto.common.Good
import com.vk.dto.common.data.VKList
import org.json.JSONObject

/** market.getCart: a page of the goods in the user's cart of the shop of [groupId]. */
class MarketGetCart(groupId: Int, offset: Int, count: Int) : ApiRequest<VKList<Good>>("market.getCart") {
    init {
        param("group_id", groupId)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(response: JSONObject): VKList<Good> {
        val json = response.getJSONObject("response")
        val items = json.getJSONArray("items")
        // The list is given the server's total count (0 when it is absent) and this page's item
        // count.
        val list = VKList<Good>(json.optInt("count"), items.length())
        for (i in 0 until items.length()) {
            // Mirrors MarketGet.parseGoods step for step, including the null second argument to
            // Good.
            list.add(Good(items.getJSONObject(i), null))
        }
        return list
    }
}
