/*
 * Bans or unbans a user in a community, choosing the method from ban; only a ban sends its terms.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * groups.ban / groups.unban of a user in a community; a ban ends at endDate (-1: never), with a
 * reason, a comment and whether he sees the comment.
 */
class GroupsBanUser(
    groupId: Int,
    userId: Int,
    ban: Boolean,
    endDate: Int,
    reason: Int,
    comment: String,
    commentVisible: Boolean
) : ApiRequest<Boolean>(if (ban) "groups.ban" else "groups.unban") {
    init {
        param("group_id", groupId)
        // The user is sent under owner_id.
        param("owner_id", userId)
        if (ban) {
            // Only a positive end date is sent, so -1 or 0 leaves end_date out; an unban sends
            // only the group and user ids.
            if (endDate > 0) param("end_date", endDate)
            param("reason", reason)
            param("comment", comment)
            param("comment_visible", commentVisible)
        }
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
