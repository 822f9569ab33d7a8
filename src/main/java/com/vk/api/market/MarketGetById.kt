package com.vk.api.market

import com.vk.api.base.ApiRequest
import com.vk.dto.common.Good
import org.json.JSONObject

/** market.getById: the good [id] of the shop of [ownerId]. */
class MarketGetById(ownerId: Int, id: Int) : ApiRequest<Good>("market.getById") {
    init {
        param("item_ids", "${ownerId}_$id")
    }

    override fun parse(response: JSONObject): Good = MarketGet.parseGoods(response).first()
}
