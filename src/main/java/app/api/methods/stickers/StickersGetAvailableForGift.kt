/*
 * Builds the stickers.getAvailableForGift call for one user and reads its answer as a list of pack
 * ids.
 */
package app.api.methods.stickers

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** stickers.getAvailableForGift: the ids of the sticker packs that can be given to [userId] (those they don't have). */
class StickersGetAvailableForGift(userId: Int) : ApiRequest<List<Int>>("stickers.getAvailableForGift") {
    init {
        param("user_id", userId)
    }

    override fun parse(response: JSONObject): List<Int> {
        val items = response.getJSONObject("response").getJSONArray("items")
        // Reads the items array in order; an empty array gives an empty list.
        return (0 until items.length()).map { items.getInt(it) }
    }
}
