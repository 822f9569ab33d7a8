/*
 * Builds a store.getSpecialEvents request with extended output and parses the answer in three
 * steps. First it indexes every profile and group as an Owner keyed by signed id. Then it hands
 * each item and that index to SpecialEvent.parse. Last, it converts the refresh delay to
 * milliseconds.
 */
package com.vk.api.store

import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.Owner
import com.vk.dto.stickers.SpecialEvent
import com.vk.dto.stickers.SpecialEvents
import org.json.JSONObject

/**
 * store.getSpecialEvents: the special events running now, with the users and communities their
 * popups name (extended), and the delay in seconds until they are to be asked for again.
 */
class StoreGetSpecialEvents : ApiRequest<SpecialEvents>("store.getSpecialEvents") {
    init {
        param("extended", 1)
    }

    override fun parse(response: JSONObject): SpecialEvents {
        val json = response.getJSONObject("response")
        val owners = HashMap<Int, Owner>()
        json.optJSONArray("profiles")?.let { profiles ->
            for (i in 0 until profiles.length()) {
                val p = profiles.getJSONObject(i)
                // Users keep their positive ids; the first and last names are joined and trimmed,
                // so a missing part leaves no stray space.
                owners[p.getInt("id")] = Owner(p.getInt("id"), "${p.optString("first_name")} ${p.optString("last_name")}".trim(), p.optString("photo_100", null))
            }
        }
        json.optJSONArray("groups")?.let { groups ->
            for (i in 0 until groups.length()) {
                val g = groups.getJSONObject(i)
                // Communities are stored under the negated id (group 5 becomes -5), so they never
                // clash with user ids.
                owners[-g.getInt("id")] = Owner(-g.getInt("id"), g.optString("name"), g.optString("photo_100", null))
            }
        }
        val items = json.optJSONArray("items")
        val events = (0 until (items?.length() ?: 0)).map { SpecialEvent.parse(items!!.getJSONObject(it), owners) }
        // A missing or negative delay becomes null; otherwise seconds turn into milliseconds, e.g.
        // 3600 becomes 3600000.
        val delay = json.optLong("refresh_delay", -1L).takeIf { it >= 0 }?.let { it * 1000 }
        return SpecialEvents(events, delay)
    }
}
