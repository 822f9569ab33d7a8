/*
 * Fetches communities by id through the groups.getById API method and returns them in a
 * SparseArray keyed by group id. onExecute splits the ids into chunks, sends one request per chunk
 * through the VKApiManager with the nested parser, and merges every chunk's result into one array.
 * The parser turns each element of the "response" array into a Group and reports malformed JSON as
 * VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.f.f

import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import com.vk.core.extensions.SparseArrayExtensions
import com.vk.im.engine.internal.api_parsers.GroupApiParser
import com.vk.im.engine.internal.f.ApiFields
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils
import org.json.JSONException
import org.json.JSONObject

internal class GroupsGetByIdApiCmd(
        private val ids: IntCollection,
        private val requireAuth: Boolean
) : ApiCommand<SparseArray<Group>>() {

    override fun onExecute(manager: VKApiManager): SparseArray<Group> {
        // An empty id collection returns at once, so no request is ever built with an empty
        // group_ids argument.
        if (ids.isEmpty()) return SparseArray(0)

        val result = SparseArray<Group>()
        // Ids are requested in chunks of 400 per call
        val chunks = IntCollectionUtils.chunked(ids, 400)
        // A single parser instance serves every chunk, since it keeps no fields between parse
        // calls.
        val parser = GroupsResponseParser()
        for (chunk in chunks) {
            val call = MethodCall.Builder()
                    .method("groups.getById")
                    .args("group_ids", chunk.join(","))
                    .args("fields", ApiFields.userFields)
                    .requireAuth(requireAuth)
                    .build()
            // If execute throws for any chunk, the exception leaves onExecute, so groups merged
            // from earlier chunks are not returned.
            val groups = manager.execute(call, parser)
            SparseArrayExtensions.putAll(result, groups)
        }
        return result
    }

    private class GroupsResponseParser : VKApiResponseParser<SparseArray<Group>> {

        override fun parse(jsonString: String): SparseArray<Group> {
            // A missing "response" key or an element that is not an object makes org.json throw
            // JSONException, which is rethrown as the API's illegal-response error.
            try {
                val responseJson = JSONObject(jsonString)
                val groupsJson = responseJson.getJSONArray("response")
                val result = SparseArray<Group>(groupsJson.length())
                if (groupsJson != null) {
                    for (i in 0 until groupsJson.length()) {
                        val groupJson = groupsJson.getJSONObject(i)
                        val group = GroupApiParser.parse(groupJson)
                        // Entries are keyed by group id, and SparseArray.put replaces an existing
                        // key, so a repeated id keeps only its last group.
                        result.put(group.id, group)
                    }
                }
                return result
            } catch (ex: JSONException) {
                throw VKApiIllegalResponseException(ex)
            }
        }
    }
}
