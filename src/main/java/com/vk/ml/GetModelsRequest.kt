/*
 * Asks the account.getModels API method for model descriptions by name and version, and turns the
 * reply into a list.
 */
package com.vk.ml

import android.text.TextUtils
import com.vk.api.base.ApiRequest
import org.json.JSONObject

class GetModelsRequest internal constructor(
    names: List<String>,
    version: Int
) : ApiRequest<List<MLModelInfo>>("account.getModels") {
    init {
        // The names are sent as one comma-separated value, e.g. ["a", "b"] becomes "a,b".
        param("names", TextUtils.join(",", names))
        intParam("version", version)
    }

    /**
     * A missing response object or models array throws and yields an empty list, and entries for
     * which fromJson returns null are dropped.
     */
    override fun parse(response: JSONObject): List<MLModelInfo> = try {
        val json = response.optJSONObject("response").optJSONArray("models")
        val result = ArrayList<MLModelInfo>(json.length())
        for (i in 0 until json.length()) {
            val modelInfo = MLModelInfo.fromJson(json.getJSONObject(i))
            if (modelInfo != null) {
                result.add(modelInfo)
            }
        }
        result
    } catch (t: Exception) {
        emptyList()
    }
}
