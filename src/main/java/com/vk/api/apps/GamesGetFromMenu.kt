/*
 * Turns each entry of the response's items array into an ApiApplication, keeping their order, and
 * Response exposes that list. A missing response or items array throws instead of giving an empty
 * list.
 */
package com.vk.api.apps

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.ApiApplication
import org.json.JSONObject

/** apps.getFromMenu: the games shown in the menu. */
class GamesGetFromMenu : ApiRequest<GamesGetFromMenu.Response>("apps.getFromMenu") {

    override fun parse(response: JSONObject): Response {
        val items = response.getJSONObject("response").getJSONArray("items")
        return Response((0 until items.length()).map { ApiApplication(items.getJSONObject(it)) })
    }

    class Response(private val apps: List<ApiApplication>) {
        fun getApps() = apps
    }
}
