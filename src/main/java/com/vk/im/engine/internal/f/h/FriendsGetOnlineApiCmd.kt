/*
 * Asks for one page of online friends and splits their ids by platform. onExecute builds the paged
 * friends.getOnline call, the inline parser reads the reply, and ids turns each JSON array into an
 * IntCollection.
 */
package com.vk.im.engine.internal.f.h

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.dto.user.Platform
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.collection.IntCollection
import org.json.JSONArray
import org.json.JSONObject

/**
 * The friends online now (friends.getOnline with online_mobile), by the platform they are on:
 * the plain list is the web, "online_mobile" the phones.
 */
class FriendsGetOnlineApiCmd(
    private val offset: Int,
    private val count: Int,
    private val awaitNetwork: Boolean
) : ApiCommand<Map<Platform, IntCollection>>() {

    override fun onExecute(manager: VKApiManager): Map<Platform, IntCollection> {
        val call = MethodCall.Builder()
            .method("friends.getOnline")
            .args("online_mobile", true)
            .args("offset", offset)
            .args("count", count)
            .awaitNetwork(awaitNetwork)
            .build()
        return manager.execute(call, object : VKApiResponseParser<Map<Platform, IntCollection>> {
            override fun parse(response: String): Map<Platform, IntCollection> {
                val json = JSONObject(response)
                val obj = json.optJSONObject("response")
                // The reply may be an object with "online" or a bare array under "response".
                // Either becomes the web list, and anything else gives an empty one.
                val web = obj?.optJSONArray("online") ?: json.optJSONArray("response") ?: JSONArray()
                // With a bare array there are no mobile ids, so MOBILE maps to an empty
                // collection.
                val mobile = obj?.optJSONArray("online_mobile") ?: JSONArray()
                return mapOf(Platform.WEB to ids(web), Platform.MOBILE to ids(mobile))
            }
        })
    }

    /**
     * array.getInt throws JSONException for an entry that is not a number.
     */
    private fun ids(array: JSONArray): IntCollection =
        IntArrayList(array.length()).also { list -> for (i in 0 until array.length()) list.add(array.getInt(i)) }
}
