package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.PostPreviewWithInfo
import org.json.JSONObject

/**
 * The preview of the post that the app [appId] proposes ([params]: the post's parameters as a
 * query string), with the app, the community the post goes to and the user it comes from.
 */
class PostPreviewWithInfoRequest(appId: Int, params: String) : ApiRequest<PostPreviewWithInfo>("execute.getPostPreviewWithInfo") {
    init {
        param("app_id", appId)
        param("params", params)
    }

    override fun parse(response: JSONObject): PostPreviewWithInfo = PostPreviewWithInfo.parse(response.getJSONObject("response"))
}
