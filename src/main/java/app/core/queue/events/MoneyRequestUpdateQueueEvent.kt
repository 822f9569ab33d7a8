/*
 * Names the event queue of one money request by its owner, request and recipient ids, and reads
 * each queued event's JSON into a MoneyRequestUpdateEvent.
 */
package app.core.queue.events

import org.json.JSONObject

/** The queue of a money request's updates (money_request_ownerId_requestId_toId). */
class MoneyRequestUpdateQueueEvent(ownerId: Int, requestId: Int, toId: Int) :
    QueueEvent<MoneyRequestUpdateEvent>("money_request_${ownerId}_${requestId}_$toId") {

    override fun parse(json: JSONObject): MoneyRequestUpdateEvent {
        // A missing total_amount or transferred_amount object is read as an empty one, so its
        // fields take the opt defaults instead of throwing.
        val total = json.optJSONObject("total_amount") ?: JSONObject()
        val transferred = json.optJSONObject("transferred_amount") ?: JSONObject()
        // Without a recipients array the range is empty, so the !! below only runs when ids is
        // present.
        val ids = json.optJSONArray("recipients")
        return MoneyRequestUpdateEvent(
            json.optInt("owner_id"), json.optInt("id"), json.optInt("sender_id"),
            total.optLong("amount"), total.optString("currency"), total.optString("text"),
            transferred.optLong("amount"), transferred.optString("currency"), transferred.optString("text"),
            json.optInt("recipients_count"), (0 until (ids?.length() ?: 0)).map { ids!!.getInt(it) })
    }
}
