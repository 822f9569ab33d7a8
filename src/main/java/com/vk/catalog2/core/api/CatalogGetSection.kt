/*
 * Builds the request for one page of a section and reads the answer into a CatalogSection through
 * the given parser.
 */
package com.vk.catalog2.core.api

import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.api.dto.CatalogResponse
import com.vk.catalog2.core.api.dto.CatalogSection
import org.json.JSONObject

/** catalog.getSection: a page of [count] of the section [sectionId] from [from]; for the gift to [giftUserId] where given. */
class CatalogGetSection(
    private val parser: CatalogParser,
    sectionId: String?,
    from: String?,
    giftUserId: Int?,
    count: Int
) : ApiRequest<CatalogResponse<CatalogSection>>("catalog.getSection") {
    init {
        // A null id is still sent, as an empty string.
        param("section_id", sectionId.orEmpty())
        if (from != null) param("start_from", from)
        if (giftUserId != null) param("gift_user_id", giftUserId)
        param("count", count)
    }

    /**
     * Throws JSONException when the answer has no response object.
     */
    override fun parse(response: JSONObject) = CatalogResponse(parser.parseSection(response.getJSONObject("response")))
}
