package com.vk.dto.common

import org.json.JSONObject

/** Whether a page is verified (a tick by its name) or is one of the service's own. */
class VerifyInfo(val isVerified: Boolean, val isService: Boolean) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject) = VerifyInfo(json.optInt("verified") == 1, json.optBoolean("is_service"))
    }
}
