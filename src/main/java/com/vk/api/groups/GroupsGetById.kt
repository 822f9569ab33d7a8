package com.vk.api.groups

import com.vk.api.base.ApiRequest
import com.vk.dto.group.Group
import org.json.JSONObject

/**
 * groups.getById for one group, with the given fields (or the default ones).
 */
class GroupsGetById @JvmOverloads constructor(
    groupId: Int,
    fields: Array<String>? = null
) : ApiRequest<Group>("groups.getById") {
    init {
        param("group_id", groupId)
        param("fields", fields?.joinToString(","))
    }

    override fun parse(response: JSONObject) = Group(response.getJSONArray("response").getJSONObject(0))
}
