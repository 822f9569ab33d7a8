/*
 * Asks for the gift tied to a sticker pack, and pairs the CatalogedGift built from the whole
 * response object with its extra string.
 */
package com.vk.api.gifts

import android.content.Context
import com.vk.api.base.ApiRequest
import com.vk.dto.gift.CatalogedGift
import org.json.JSONObject

/** gifts.getByStickerId: the gift that gives the sticker pack [packId], with what the gift's form sends along ([Result.extra]). */
class GiftGetByStickerId(context: Context, packId: Int) : ApiRequest<GiftGetByStickerId.Result>("gifts.getByStickerId") {
    class Result(val gift: CatalogedGift, val extra: String?)

    init {
        param("sticker_pack_id", packId)
    }

    override fun parse(response: JSONObject): Result {
        val json = response.getJSONObject("response")
        // A missing extra becomes null.
        return Result(CatalogedGift(json), json.optString("extra", null))
    }
}
