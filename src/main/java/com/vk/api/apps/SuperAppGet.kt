/*
 * Sends latitude and longitude as decimal text only when a location is given, and passes ref to
 * param even when it is null. The response object is wrapped in a SuperAppMenuResponse.
 */
package com.vk.api.apps

import android.location.Location
import com.vk.api.base.ApiRequest
import com.vk.dto.menu.SuperAppMenuResponse
import org.json.JSONObject

/** superApp.get: the new-design menu's services near [location]; [ref] names the part to refresh. */
class SuperAppGet(location: Location?, ref: String? = null) : ApiRequest<SuperAppMenuResponse>("superApp.get") {
    init {
        if (location != null) {
            param("latitude", location.latitude.toString())
            param("longitude", location.longitude.toString())
        }
        param("ref", ref)
    }

    override fun parse(response: JSONObject) = SuperAppMenuResponse(response.getJSONObject("response"))
}
