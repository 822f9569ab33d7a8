/*
 * Sends the ad data and the enum constant's name, ad or source, exactly as written. Only a
 * response of 1 counts as success.
 */
package com.vk.api.adsint

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Hides an ad ([adData]: the ad's data string as the feed gave it) for the user. */
class AdsintHideAd(adData: String?, objectType: ObjectType) : ApiRequest<Boolean>("adsint.hideAd") {

    enum class ObjectType { ad, source }

    init {
        param("ad_data", adData)
        param("object_type", objectType.name)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
