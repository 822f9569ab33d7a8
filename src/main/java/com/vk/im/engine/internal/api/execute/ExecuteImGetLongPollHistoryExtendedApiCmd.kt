/*
 * Builder gathers the request's settings and build() turns them into the command. onExecute sends
 * a single execute script, and the parser below turns its one answer into a Response of events,
 * profiles, counters and the next long-poll state. Builder.ts is sent as the pts to catch up from,
 * and userId goes to the event parser.
 */
package com.vk.im.engine.internal.api.execute

import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.GroupApiParser
import com.vk.im.engine.internal.api_parsers.LpEventParser
import com.vk.im.engine.internal.api_parsers.UserApiParser
import com.vk.im.engine.internal.f.ApiFields
import com.vk.im.engine.models.account.PrivacySetting
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.x.LpEvent
import org.json.JSONObject

/**
 * Catches up with what happened since the long poll's last pts in one execute call: the events
 * (messages.getLongPollHistory) with the profiles they name, a fresh long-poll server and the
 * dialog list's counters (message requests among them; business notifications on while any dialog
 * carries them).
 */
class ExecuteImGetLongPollHistoryExtendedApiCmd private constructor(private val b: Builder) :
    ApiCommand<ExecuteImGetLongPollHistoryExtendedApiCmd.Response>() {

    /**
     * Everything one catch-up returns. It is built only by the parser in onExecute.
     */
    class Response(
        val events: List<LpEvent>,
        val profiles: SparseArray<User>,
        val groups: SparseArray<Group>,
        /** False when the server has more than it gives: then the lists are synced whole instead. */
        private val canApply: Boolean,
        val unreadCounters: ExecuteImLpInitApiCmd.UnreadCounters,
        val isBusinessNotifyEnabled: Boolean,
        val onlinePrivacySetting: PrivacySetting?,
        /** The server's clock, ms. */
        val serverTime: Long,
        val timestamp: Long,
        val server: String,
        val key: String,
        val ts: Long,
        val pts: Long
    ) {
        fun canApplyEvents() = canApply
    }

    class Builder {
        /**
         * The pts the history is asked from, not the long-poll ts.
         */
        var ts: Long = 0
        /**
         * At most this many events in one answer (events_limit).
         */
        var limit: Int = 1000
        var previewLength: Int = 200
        var lang: String = ""
        var key: String? = null
        var userId: Int = 0
        var requestKey: String? = null
        var extended: Boolean = false
        var compact: Boolean = false

        fun build() = ExecuteImGetLongPollHistoryExtendedApiCmd(this)
    }

    override fun onExecute(manager: VKApiManager): Response {
        // The script runs seven API calls on the server in one request. Each getConversations call
        // with count 0 returns only its counters, not dialogs. The Builder's values are written
        // straight into the script's text.
        val code = "var h = API.messages.getLongPollHistory({\"pts\": ${b.ts}, \"events_limit\": ${b.limit}, " +
            "\"preview_length\": ${b.previewLength}, \"lp_version\": 10, \"fields\": \"${ApiFields.userFields}\"});" +
            "var lp = API.messages.getLongPollServer({\"need_pts\": 1, \"lp_version\": 10});" +
            "var c = API.messages.getConversations({\"count\": 0});" +
            "var r = API.messages.getConversations({\"count\": 0, \"filter\": \"message_request\"});" +
            "var n = API.messages.getConversations({\"count\": 0, \"filter\": \"business_notify\"});" +
            "var t = API.utils.getServerTime({});" +
            "return {\"history\": h, \"lp\": lp, \"unread\": c.unread_count, \"count\": c.count, \"requests\": r.count, " +
            "\"business_notify\": n.count, \"time\": t};"
        val call = MethodCall.Builder()
            .method("execute")
            .args("code", code)
            .args("lang", b.lang.ifEmpty { null })
            .build()
        return manager.execute(call, object : VKApiResponseParser<Response> {
            override fun parse(response: String): Response {
                // getJSONObject throws a JSONException if "response", "history" or "lp" is
                // missing, so the whole parse fails. Profiles and groups are optional, and empty
                // arrays are used without them.
                val json = JSONObject(response).getJSONObject("response")
                val history = json.getJSONObject("history")
                val lp = json.getJSONObject("lp")
                val profiles = SparseArray<User>()
                val users = history.optJSONArray("profiles")
                // Profiles are keyed by id. If an id appears twice, the profile parsed last is
                // kept.
                if (users != null) for (i in 0 until users.length()) UserApiParser.parseUser(users.getJSONObject(i)).also { profiles.put(it.id, it) }
                val groups = SparseArray<Group>()
                val groupsJson = history.optJSONArray("groups")
                if (groupsJson != null) for (i in 0 until groupsJson.length()) GroupApiParser.parseGroup(groupsJson.getJSONObject(i)).also { groups.put(it.id, it) }
                // Unlike profiles and groups, the events array is required.
                val events = LpEventParser.parseEvents(history.getJSONArray("history"), b.userId, true, true)
                // canApply is true unless "more" is true, so a missing "more" counts as false. The
                // counters go in order dialogs (count), unread and requests, each 0 when missing.
                // onlinePrivacySetting is always null from this command.
                return Response(
                    events, profiles, groups,
                    !history.optBoolean("more", false),
                    ExecuteImLpInitApiCmd.UnreadCounters(json.optInt("count", 0), json.optInt("unread", 0), json.optInt("requests", 0)),
                    json.optInt("business_notify", 0) > 0,
                    null,
                    json.optLong("time", 0) * 1000,
                    System.currentTimeMillis(),
                    lp.getString("server"),
                    lp.getString("key"),
                    lp.getLong("ts"),
                    history.optLong("new_pts", lp.optLong("pts", b.ts))
                )
            }
        })
    }
}
