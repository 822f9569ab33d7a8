/*
 * Picks ban or unban by the flag and sends owner_id. Only an answer of exactly 1 counts as
 * success; a missing or other value gives false.
 */
package com.vk.api.account

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** account.ban / account.unban: puts the user (or community) on the user's blacklist, or takes him off. */
class AccountBan(ownerId: Int, ban: Boolean) : ApiRequest<Boolean>(if (ban) "account.ban" else "account.unban") {
    init {
        param("owner_id", ownerId)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
