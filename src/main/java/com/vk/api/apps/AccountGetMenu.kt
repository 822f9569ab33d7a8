/*
 * Sends count and ref as given and wraps the response object in a MenuResponse. A missing response
 * object throws a JSONException.
 */
package com.vk.api.apps

import com.vk.api.base.ApiRequest
import com.vk.dto.menu.MenuResponse
import org.json.JSONObject

/** account.getMenu: the menu's sections for a screen that shows [count] of them, asked from [ref]. */
class AccountGetMenu(count: Int, ref: String) : ApiRequest<MenuResponse>("account.getMenu") {
    init {
        param("count", count)
        param("ref", ref)
    }

    override fun parse(response: JSONObject) = MenuResponse(response.getJSONObject("response"))
}
