/*
 * Loads user profiles by id through the users.get API method, passing a language and the
 * awaitNetwork flag, and returns them in a SparseArray keyed by user id. onExecute splits the ids
 * into chunks, issues one request per chunk through the VKApiManager and merges each parsed chunk
 * into one result. Before the parser builds User objects, OnlineFormatterHook receives the raw
 * "response" array, and the parser then reads the array that the hook returns.
 */
package com.vk.im.engine.internal.f.h

import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import com.vk.core.extensions.SparseArrayExtensions
import com.vk.im.engine.internal.api_parsers.UserApiParser
import com.vk.im.engine.internal.f.ApiFields
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils
import org.json.JSONException
import org.json.JSONObject
import ru.vtosters.lite.hooks.OnlineFormatterHook

internal class UsersGetByIdApiCmd(
        private val ids: IntCollection,
        private val lang: String,
        private val awaitNetwork: Boolean
) : ApiCommand<SparseArray<User>>() {

    override fun onExecute(manager: VKApiManager): SparseArray<User> {
        // With no ids, an empty array comes back and no request is made.
        if (ids.isEmpty()) return SparseArray(0)

        // Ids are requested in chunks of 900 per call
        val chunks = IntCollectionUtils.chunked(ids, 900)
        // Presized to the total id count, because the users from all chunks end up in this one
        // array.
        val result = SparseArray<User>(ids.size())
        val parser = UsersResponseParser()
        for (chunk in chunks) {
            // lang and awaitNetwork come from the constructor, so every chunk's request carries
            // the same values.
            val call = MethodCall.Builder()
                    .method("users.get")
                    .args("user_ids", chunk.join(","))
                    .args("fields", ApiFields.userFields)
                    .args("lang", lang)
                    .awaitNetwork(awaitNetwork)
                    .build()
            // An exception from any chunk propagates out of the loop, and users gathered from
            // earlier chunks are dropped with it.
            val users = manager.execute(call, parser)
            SparseArrayExtensions.putAll(result, users)
        }
        return result
    }

    private class UsersResponseParser : VKApiResponseParser<SparseArray<User>> {

        override fun parse(jsonString: String): SparseArray<User> {
            // JSON errors while reading the root or any element become
            // VKApiIllegalResponseException for the caller.
            try {
                val root = JSONObject(jsonString)
                // The online formatter hook adjusts the users before they are parsed
                val response =
                    OnlineFormatterHook.onlineHookList(root.getJSONArray("response"))
                // The capacity and the loop bound both use the array returned by the hook, not the
                // raw response.
                val result = SparseArray<User>(response.length())
                for (i in 0 until response.length()) {
                    val json = response.getJSONObject(i)
                    val user = UserApiParser.parse(json)
                    // A repeated user id overwrites the earlier entry, because SparseArray.put
                    // replaces existing keys.
                    result.put(user.id, user)
                }
                return result
            } catch (ex: JSONException) {
                throw VKApiIllegalResponseException(ex)
            }
        }
    }
}
