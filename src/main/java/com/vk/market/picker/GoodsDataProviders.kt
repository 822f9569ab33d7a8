@file:JvmName("GoodsDataProviders")

package com.vk.market.picker

import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.Good

/**
 * Converts a saved snippet to the shared picker row model; the original snippet is kept as the
 * row's source.
 */
fun SnippetAttachment.toViewModel(): FaveGoodViewModel {
    return snippetToViewModel(this)
}

fun Good.toViewModel(): FaveGoodViewModel {
    return goodToViewModel(this)
}

/**
 * A missing item id becomes an empty string and a missing product gives price 0 with empty price
 * text.
 */
private fun snippetToViewModel(snippet: SnippetAttachment): FaveGoodViewModel {
    return FaveGoodViewModel(
        id = snippet.itemId ?: "",
        title = snippet.title,
        priceValue = snippet.product?.price ?: 0,
        priceText = snippet.product?.priceText ?: "",
        photo = snippet.photo,
        source = snippet,
        isApp = snippet.isApp
    )
}

/**
 * The numeric id is stringified so goods and snippets share one id type; the first photo is used,
 * or null when there are none.
 */
private fun goodToViewModel(good: Good): FaveGoodViewModel {
    return FaveGoodViewModel(
        id = good.id.toString(),
        title = good.title,
        priceValue = good.price,
        priceText = good.price_currency_name,
        photo = good.photos?.getOrNull(0),
        source = good,
        isApp = false
    )
}
