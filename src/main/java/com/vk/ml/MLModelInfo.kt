/*
 * Parses one server entry for a downloadable model: the feature it serves, and the model and meta
 * URLs with their versions. The companion is named ModelDtoFactory, so Java reaches it as
 * MLModelInfo.ModelDtoFactory.fromJson.
 */
package com.vk.ml

import org.json.JSONException
import org.json.JSONObject

class MLModelInfo(
    val feature: MLFeatures.MLFeature,
    background: Boolean,
    val url: String,
    val version: Int,
    val metaUrl: String,
    val metaVersion: Int
) {
    companion object ModelDtoFactory {
        /**
         * Returns null when a field is missing or mistyped. An unknown "name" makes valueOf throw
         * IllegalArgumentException, which is not caught here.
         */
        fun fromJson(json: JSONObject): MLModelInfo? {
            // The name is upper-cased before the lookup, so "brands" finds BRANDS.
            return try {
                MLModelInfo(
                    feature = MLFeatures.MLFeature.valueOf(json.getString("name").toUpperCase()),
                    background = json.getBoolean("background"),
                    url = json.getString("url"),
                    version = json.getInt("version"),
                    metaUrl = json.getString("meta_url"),
                    metaVersion = json.getInt("meta_version")
                )
            } catch (e: JSONException) {
                null
            }
        }
    }
}
