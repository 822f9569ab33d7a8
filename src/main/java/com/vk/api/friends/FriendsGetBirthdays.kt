/*
 * Fetches up to 1000 friends with their birth date, photo and sex, and keeps only those whose date
 * yields a day and a month.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import com.vk.dto.user.BirthdayEntry
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** friends.get with the friends' birth dates ("D.M" or "D.M.YYYY"): the friends who give one, with its day and month. */
class FriendsGetBirthdays : ApiRequest<List<BirthdayEntry>>("friends.get") {
    init {
        param("fields", "bdate,photo_100,sex")
        param("count", 1000)
    }

    override fun parse(response: JSONObject): List<BirthdayEntry> {
        val items = response.getJSONObject("response").optJSONArray("items") ?: return emptyList()
        return (0 until items.length()).mapNotNull { i ->
            val json = items.optJSONObject(i) ?: return@mapNotNull null
            // E.g. "12.3.1990" splits into day 12 and month 3, and the year is ignored; a missing
            // or unparsable bdate such as "" gives no day, so that friend is skipped.
            val date = json.optString("bdate", "").split(".")
            val day = date.getOrNull(0)?.toIntOrNull()
            val month = date.getOrNull(1)?.toIntOrNull()
            if (day == null || month == null) null else BirthdayEntry(UserProfile(json), day, month)
        }
    }
}
