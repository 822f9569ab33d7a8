/*
 * Builder gathers the settings and build() makes the command. onExecute sends one execute script,
 * and its parser reads the long-poll server and the dialog counters into a Response. Only lang is
 * read from the Builder here.
 */
package com.vk.im.engine.internal.api.execute

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import org.json.JSONObject

/**
 * Starts the long poll in one execute call: the long-poll server with its key, ts and pts
 * (messages.getLongPollServer) and the counters the dialog list shows (unread dialogs, messages,
 * message requests; messages.getConversations), with business notifications on while any dialog
 * carries them.
 */
class ExecuteImLpInitApiCmd private constructor(private val b: Builder) : ApiCommand<ExecuteImLpInitApiCmd.Response>() {

    /**
     * The order is dialogs, unread, requests. Both commands fill it the same way from "count",
     * "unread" and "requests".
     */
    class UnreadCounters(val dialogsCount: Int, val unreadCount: Int, val msgRequestsCount: Int)

    class Response(
        @JvmField val mServer: String,
        @JvmField val mKey: String,
        @JvmField val mTs: Long,
        @JvmField val mPts: Long,
        @JvmField val mLpUpdateUnread: UnreadCounters,
        @JvmField val mBusinessNotifyEnabled: Boolean
    )

    class Builder {
        var lang: String = ""
        var extended: Boolean = false
        var userId: Int = 0
        var requestKey: String? = null

        fun build() = ExecuteImLpInitApiCmd(this)
    }

    override fun onExecute(manager: VKApiManager): Response {
        // The same long-poll and counter calls as the catch-up command, without the history and
        // server time. Calls with count 0 return only counters.
        val code = "var lp = API.messages.getLongPollServer({\"need_pts\": 1, \"lp_version\": 10});" +
            "var c = API.messages.getConversations({\"count\": 0});" +
            "var r = API.messages.getConversations({\"count\": 0, \"filter\": \"message_request\"});" +
            "var n = API.messages.getConversations({\"count\": 0, \"filter\": \"business_notify\"});" +
            "return {\"lp\": lp, \"unread\": c.unread_count, \"count\": c.count, \"requests\": r.count, \"business_notify\": n.count};"
        val call = MethodCall.Builder()
            .method("execute")
            .args("code", code)
            .args("lang", b.lang.ifEmpty { null })
            .build()
        return manager.execute(call, object : VKApiResponseParser<Response> {
            override fun parse(response: String): Response {
                val json = JSONObject(response).getJSONObject("response")
                // The parse fails with a JSONException when "lp" or its server, key or ts is
                // missing.
                val lp = json.getJSONObject("lp")
                // A missing pts becomes 0. Missing counters become 0, and business notifications
                // are on only when their count is above 0.
                return Response(
                    lp.getString("server"),
                    lp.getString("key"),
                    lp.getLong("ts"),
                    lp.optLong("pts", 0),
                    UnreadCounters(json.optInt("count", 0), json.optInt("unread", 0), json.optInt("requests", 0)),
                    json.optInt("business_notify", 0) > 0
                )
            }
        })
    }
}
