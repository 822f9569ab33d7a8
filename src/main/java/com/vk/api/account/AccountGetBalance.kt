/*
 * Reads votes from the response object. A missing votes field gives 0, while a missing response
 * object throws.
 */
package com.vk.api.account

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** account.getBalance: the user's votes, that gifts are paid with. */
class AccountGetBalance : ApiRequest<Int>("account.getBalance") {
    override fun parse(response: JSONObject): Int = response.getJSONObject("response").optInt("votes")
}
