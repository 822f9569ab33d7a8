/*
 * Turns a history-attachments API response into a HistoryAttachesResponse. parseResponse reads the
 * "items" array and the "next_from" cursor. parseAttaches pairs each item's message id with its
 * parsed attachment, then keeps only attachments of attachType, logging each one it drops through
 * trackUnsupportedAttach.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.core.extensions.getStringOrDefault
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.engine.models.attaches.HistoryAttachesResponse
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker
import org.json.JSONArray
import org.json.JSONObject

object HistoryAttachApiParser {

    @JvmStatic
    @Throws(VKApiIllegalResponseException::class)
    fun parseResponse(json: JSONObject, attachType: Class<out Attach>): HistoryAttachesResponse {
        val array = json.getJSONArray("items")
        val combined = parseAttaches(array, attachType)
        // An empty cursor becomes null on the next line, so callers see null, not "", when there
        // is no next page.
        var nextFrom: String? = json.getStringOrDefault("next_from", "")
        if (nextFrom.isNullOrEmpty()) nextFrom = null
        return HistoryAttachesResponse(combined, nextFrom)
    }

    @JvmStatic
    @Throws(VKApiIllegalResponseException::class)
    private fun parseAttaches(array: JSONArray, attachType: Class<out Attach>): List<HistoryAttach> {
        val res = ArrayList<HistoryAttach>(array.length())
        for (i in 0..array.length() - 1)
        {
            val itemJson = array.getJSONObject(i)
            // Both message_id and attachment use strict getters, so an item missing either aborts
            // the whole parse.
            val messageId = itemJson.getInt("message_id")
            val attachJson = itemJson.getJSONObject("attachment")
            res.add(HistoryAttach(messageId, AttachApiParser.parseAttach(attachJson)))
        }
        val combined = ArrayList<HistoryAttach>()
        for (i in res)
        {
            // isInstance also accepts subclasses of attachType.
            val flag = attachType.isInstance(i.attach)
            if (!flag) {
                // A mismatch is dropped, not treated as a failure: both simple class names are
                // logged and the item is skipped.
                trackUnsupportedAttach(attachType.simpleName, i.attach.javaClass.simpleName)
            }
            if (flag) {
                combined.add(i)
            }
        }
        return combined
    }

    private fun trackUnsupportedAttach(requestedType: String, givenType: String) {
        val builder = Event.builder()
        builder.name("ERROR.IM.UNSUPPORTED_HISTORY_ATTACH")
        builder.addParam("attach_requested_type", requestedType)
        builder.addParam("attach_given_type", givenType)
        builder.trackers("FabricTracker")
        val event = builder.build()
        VkTracker.track(event)
    }
}
