/*
 * Builds the request for one page of a block and turns its answer into a CatalogBlock through the
 * parser it is given.
 */
package com.vk.catalog2.core.api

import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.api.dto.CatalogBlock
import com.vk.catalog2.core.api.dto.CatalogResponse
import org.json.JSONObject

/** catalog.getBlockItems: a page of the block [blockId]'s items from [from]; for the gift to [giftUserId] where given. */
class CatalogGetBlockItems(
    private val parser: CatalogParser,
    blockId: String,
    from: String?,
    giftUserId: Int? = null
) : ApiRequest<CatalogResponse<CatalogBlock>>("catalog.getBlockItems") {
    init {
        param("block_id", blockId)
        // The nextFrom of an earlier CatalogBlock goes here to get the page after it; null leaves
        // start_from out.
        if (from != null) param("start_from", from)
        if (giftUserId != null) param("gift_user_id", giftUserId)
    }

    override fun parse(response: JSONObject) = CatalogResponse(parser.parseBlock(response.getJSONObject("response")))
}
