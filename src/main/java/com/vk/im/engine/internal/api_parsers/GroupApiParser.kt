/*
 * Turns one community object into a Group model, with a square avatar list, a type chosen from its
 * "type" string and flags read as 0 or 1.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.groups.GroupType
import org.json.JSONException
import org.json.JSONObject

/** Communities as groups.getById and the "groups" of extended answers give them. */
object GroupApiParser {

    @JvmStatic
    fun parse(json: JSONObject): Group = parseGroup(json)

    @JvmStatic
    fun parseGroup(json: JSONObject): Group = try {
        // Only sizes 50, 100 and 200 are read, each as a square image; a missing or empty URL is
        // skipped, so the list may be empty.
        val avatar = ImageList()
        for (size in intArrayOf(50, 100, 200)) {
            val url = json.optString("photo_$size", "")
            if (url.isNotEmpty()) avatar.add(Image(size, size, url))
        }
        // Only "id" is required: a missing name gives an empty title, a missing or unknown type
        // gives GroupType.GROUP, and the flags are true only for the value 1.
        Group(
            id = json.getInt("id"),
            title = json.optString("name", ""),
            domain = json.optString("screen_name", ""),
            avatar = avatar,
            type = when (json.optString("type", "group")) {
                "page" -> GroupType.PAGE
                "event" -> GroupType.EVENT
                else -> GroupType.GROUP
            },
            isVerified = json.optInt("verified", 0) == 1,
            canSendMsgToMe = json.optInt("is_messages_allowed", 0) == 1,
            canSendNotifyToMe = json.optInt("is_messages_allowed", 0) == 1
        )
    } catch (e: JSONException) {
        throw VKApiIllegalResponseException(e)
    }
}
