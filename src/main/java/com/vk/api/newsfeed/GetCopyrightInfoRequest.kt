package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.newsfeed.entries.Copyright
import org.json.JSONObject

/**
 * What the sheet of a post's source says: who took the post's content ([postOwnerId] the post's
 * author) from whom ([copyrightOwnerId], a user, community or app by [type]).
 */
class GetCopyrightInfoRequest(postOwnerId: Int, copyrightOwnerId: Int, type: Copyright.Type) :
    ApiRequest<GetCopyrightInfoRequest.Response>("newsfeed.getCopyrightInfo") {

    init {
        param("owner_id", postOwnerId)
        param("source_id", copyrightOwnerId)
        param("type", type.name.lowercase())
    }

    /** The post author's name and sex (1 female, 2 male), the source's name and, for an app, the app. */
    class Response(val ownerName: String?, val ownerSex: Int, var sourceName: String?, val app: ApiApplication?)

    override fun parse(response: JSONObject): Response {
        val json = response.getJSONObject("response")
        return Response(
            json.optString("owner_name").takeIf { it.isNotEmpty() },
            json.optInt("owner_sex"),
            json.optString("source_name").takeIf { it.isNotEmpty() },
            json.optJSONObject("app")?.let { ApiApplication(it) }
        )
    }
}
