/*
 * Searches the current member's friends by query through the friends.search API, stores the
 * returned users, and announces them. onExecute builds and runs the call, and the nested parser
 * reads the users out of the response. The users are then merged into storage with the current
 * time, and a profiles-update event is posted before the same list is returned.
 */
package com.vk.im.engine.i.i

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.internal.api_parsers.UserApiParser
import com.vk.im.engine.internal.f.ApiFields
import com.vk.im.engine.internal.merge.users.UsersMergeTask
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.users.User
import org.json.JSONObject

/**
 * Поиск среди друзей текущего пользователя по запросу (friends.search).
 *
 * Модель ответа:
 *  .response.items:
 *   - пользователи
 */
data class FriendsSearchCmd(
    private val query: String,
    private val limit: Int,
    private val offset: Int = 0,
    private val awaitNetwork: Boolean = true,
    private val changerTag: Any? = null) : BaseImEngineCmd<List<Profile>>() {

    /**
     * The event is posted only after the merge has finished. If the API call or parsing throws,
     * nothing is merged and no event is sent.
     */
    override fun onExecute(env: ImEnvironment): List<Profile> {
        val call = MethodCall.Builder().apply {
            method("friends.search")
            args("q", query)
            args("user_id", env.member.id)
            args("fields", ApiFields.compactFields)
            args("count", limit)
            args("offset", offset)
            awaitNetwork(awaitNetwork)
        }.build()
        val users = env.apiManager.execute(call, FriendsSearchParser.instance)
        UsersMergeTask(users, env.currentTime).execute(env)
        // The changer tag is passed both to postEvent and into the event itself. The ProfilesInfo
        // holds only the found users, and its other two lists are empty.
        env.postEvent(changerTag, OnProfilesUpdateEvent(changerTag, ProfilesInfo(users, emptyList(), emptyList())))
        return users
    }

    private class FriendsSearchParser : VKApiResponseParser<List<User>> {

        /**
         * A body without a top-level "response" object or its "items" array makes getJSONObject or
         * getJSONArray throw JSONException. The command then fails instead of returning an empty
         * list.
         */
        override fun parse(responseStr: String): List<User> {
            val response = JSONObject(responseStr)
            val items = response.getJSONObject("response").getJSONArray("items")
            return UserApiParser.parseUsers(items)
        }

        companion object {
            /**
             * The parser keeps no state, so one shared instance serves every call.
             */
            val instance = FriendsSearchParser()
        }
    }
}
