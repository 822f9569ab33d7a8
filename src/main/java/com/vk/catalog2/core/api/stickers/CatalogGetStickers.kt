/*
 * Builds the request for the sticker store's catalog and reads the answer through the given parser
 * into a CatalogCatalog.
 */
package com.vk.catalog2.core.api.stickers

import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.api.CatalogParser
import com.vk.catalog2.core.api.dto.CatalogCatalog
import com.vk.catalog2.core.api.dto.CatalogResponse
import org.json.JSONObject

/**
 * catalog.getStickers: the sticker store's catalog (its [section]-th section first, from [from]);
 * for the gift to [giftUserId] where given; [url] the store's link it was opened by.
 */
class CatalogGetStickers(
    private val parser: CatalogParser,
    from: String?,
    section: Int = 0,
    giftUserId: Int? = null,
    url: String? = null
) : ApiRequest<CatalogResponse<CatalogCatalog>>("catalog.getStickers") {
    init {
        // Each optional value is sent only when it is not null; section is always sent, and
        // defaults to 0.
        if (from != null) param("start_from", from)
        param("section", section)
        if (giftUserId != null) param("gift_user_id", giftUserId)
        if (url != null) param("url", url)
    }

    /**
     * The answer must hold response.catalog, or parseCatalog throws JSONException.
     */
    override fun parse(response: JSONObject) = CatalogResponse(parser.parseCatalog(response.getJSONObject("response")))
}
