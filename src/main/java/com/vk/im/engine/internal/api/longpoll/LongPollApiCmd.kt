/*
 * Performs one long-poll request by GET and parses the events it returns, or throws when the
 * server reports failure. The builder supplies the server, key, ts, wait and mode for the URL, and
 * userId for the event parser.
 */
package com.vk.im.engine.internal.api.longpoll

import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.LpEventParser
import com.vk.im.engine.internal.longpoll.LongPollFailedException
import com.vk.im.engine.models.x.LpEvent
import org.json.JSONObject
import java.net.URLEncoder

/**
 * One wait on the long-poll server (GET server?act=a_check&key&ts&wait&mode): the events after ts
 * and the ts to wait from next. When the server answers "failed" instead (ts too old, key expired)
 * it throws LongPollFailedException.
 */
class LongPollApiCmd private constructor(private val b: Builder) : ApiCommand<LongPollApiCmd.Response>() {

    class Response(val events: List<LpEvent>, val ts: Long, val pts: Long)

    class Builder {
        var server: String = ""
        var key: String = ""
        var ts: Long = 0
        var mode: Long = 0
        var userId: Int = 0
        var lang: String = ""
        var compact: Boolean = false
        var requestKey: String? = null
        var extended: Boolean = false
        /**
         * The number of seconds the server may hold the request open; sent as wait.
         */
        var waitSeconds: Int = 25

        fun build(): LongPollApiCmd {
            // An empty server would give a URL with no host part, so build() throws
            // IllegalArgumentException instead.
            require(server.isNotEmpty()) { "server is not set" }
            return LongPollApiCmd(this)
        }
    }

    override fun onExecute(manager: VKApiManager): Response {
        // Only the key is URL-encoded. With server S, key k, ts 5 and the other defaults, the URL
        // is S?act=a_check&key=k&ts=5&wait=25&mode=0&version=10.
        val url = b.server + "?act=a_check&key=" + URLEncoder.encode(b.key, "UTF-8") + "&ts=" + b.ts +
            "&wait=" + b.waitSeconds + "&mode=" + b.mode + "&version=10"
        return manager.executeGet(url, object : VKApiResponseParser<Response> {
            override fun parse(response: String): Response {
                val json = JSONObject(response)
                // A reply without ts keeps the ts that was sent, and that ts also goes into the
                // exception.
                val ts = json.optLong("ts", b.ts)
                val failed = json.optInt("failed", 0)
                if (failed != 0) throw LongPollFailedException(failed, ts)
                val events = LpEventParser.parseEvents(json.getJSONArray("updates"), b.userId, true, true)
                // A missing updates array throws JSONException; a missing pts gives 0.
                return Response(events, ts, json.optLong("pts", 0))
            }
        })
    }
}
