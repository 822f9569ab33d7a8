/*
 * Leaves a group through groups.leave; parse reports success only when the response field equals
 * 1.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * groups.leave: leaves the group.
 */
class GroupsLeave(groupId: Int) : ApiRequest<Boolean>("groups.leave") {
    init {
        param("group_id", groupId)
    }

    override fun parse(response: JSONObject) = response.optInt("response") == 1
}
