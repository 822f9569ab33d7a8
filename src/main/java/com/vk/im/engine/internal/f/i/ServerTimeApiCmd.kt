/*
 * Asks the server for its current time through the authenticated utils.getServerTime method and
 * returns it in milliseconds.
 */
package com.vk.im.engine.internal.f.i

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand

import org.json.JSONObject

class ServerTimeApiCmd : ApiCommand<Long>() {

    override fun onExecute(manager: VKApiManager): Long {
        val call = MethodCall.Builder()
                .method("utils.getServerTime")
                .requireAuth(true)
                .build()
        return manager.execute(call, ServerTimeResponseParser)
    }

    /**
     * getLong throws JSONException if the response field is missing or not numeric; a value of 12
     * becomes 12000.
     */
    private object ServerTimeResponseParser : VKApiResponseParser<Long> {
        // The response holds seconds; the result is in milliseconds.
        override fun parse(response: String) = JSONObject(response).getLong("response") * 1000
    }
}
