/*
 * Fetches e-mail peers by their plain ids and returns them keyed by id. The Builder gathers the
 * ids and the network flag. onExecute turns the ids into peer ids for one
 * messages.getConversationsById call, and an inline parser fills the result array from the reply's
 * "emails".
 */
package com.vk.im.engine.internal.f.d

import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.EmailApiParser
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.utils.collection.IntCollection
import org.json.JSONObject

/** The e-mail peers by id (messages.getConversationsById of their peers gives the "emails"); no ids, no call. */
class EmailsGetByIdApiCmd private constructor(private val ids: IntCollection, private val awaitNetwork: Boolean) :
    ApiCommand<SparseArray<Email>>() {

    class Builder {
        private var ids: IntCollection? = null
        private var awaitNetwork = false

        fun ids(ids: IntCollection) = apply { this.ids = ids }

        fun extended(extended: Boolean) = apply { this.awaitNetwork = extended }

        /**
         * build throws IllegalArgumentException when ids were never set.
         */
        fun build() = EmailsGetByIdApiCmd(requireNotNull(ids) { "ids are not set" }, awaitNetwork)
    }

    override fun onExecute(manager: VKApiManager): SparseArray<Email> {
        val result = SparseArray<Email>()
        if (ids.isEmpty()) return result
        val call = MethodCall.Builder()
            .method("messages.getConversationsById")
            .args("peer_ids", ids.toList().joinToString(",") { (-2000000000 - it).toString() })
            .args("extended", true)
            .awaitNetwork(awaitNetwork)
            .build()
        return manager.execute(call, object : VKApiResponseParser<SparseArray<Email>> {
            override fun parse(response: String): SparseArray<Email> {
                val emails = JSONObject(response).getJSONObject("response").optJSONArray("emails")
                // Each e-mail is stored under its own id, so a repeated id keeps the last entry; a
                // reply without "emails" leaves the array empty.
                if (emails != null) for (i in 0 until emails.length()) EmailApiParser.parseEmail(emails.getJSONObject(i)).also { result.put(it.id, it) }
                return result
            }
        })
    }
}
