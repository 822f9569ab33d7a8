/*
 * Holds a list of cards, each built from the server's card JSON by Card.parse.
 */
package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.common.Image
import org.json.JSONObject

/** An ad's cards attached to a post: each a product with its picture, price and button, leading to a link. */
class PrettyCardAttachment(@JvmField val cards: List<Card>) : Attachment() {

    /**
     * Every field may be null, so the views showing a card must handle missing texts, link or
     * picture.
     */
    class Card(
        @JvmField val title: String?,
        @JvmField val price: String?,
        @JvmField val priceOld: String?,
        @JvmField val buttonText: String?,
        @JvmField val linkUrl: String?,
        @JvmField val image: Image?
    ) {
        /**
         * Missing keys, a missing button or a missing images array give null instead of throwing;
         * the images array becomes one Image of its sizes.
         */
        companion object {
            /** The server's card ({title, price, price_old, button: {title}, link_url, images: [..]}). */
            @JvmStatic
            fun parse(json: JSONObject) = Card(
                json.optString("title", null), json.optString("price", null), json.optString("price_old", null),
                json.optJSONObject("button")?.optString("title", null), json.optString("link_url", null),
                json.optJSONArray("images")?.let { Image(it, null) }
            )
        }
    }
}
