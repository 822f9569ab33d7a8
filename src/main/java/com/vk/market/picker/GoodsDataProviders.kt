/*
 * Builds FaveGoodViewModel from either a snippet attachment or a Good, through public extensions
 * that delegate to private converters. A missing id, price, price text or currency becomes an
 * empty string or zero rather than null.
 */
@file:JvmName("GoodsDataProviders")

package com.vk.market.picker

import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.Good

fun SnippetAttachment.toViewModel(): FaveGoodViewModel {
    return snippetToViewModel(this)
}

fun Good.toViewModel(): FaveGoodViewModel {
    return goodToViewModel(this)
}

private fun snippetToViewModel(snippet: SnippetAttachment): FaveGoodViewModel {
    return FaveGoodViewModel(
        snippet.itemId ?: "",
        snippet.title,
        snippet.product?.price ?: 0,
        snippet.product?.priceText ?: "",
        snippet.photo,
        snippet,
        snippet.isApp
    )
}

/**
 * The numeric id is turned into a string, only the first photo is used when one exists, and the
 * last flag is always false for goods.
 */
private fun goodToViewModel(good: Good): FaveGoodViewModel {
    return FaveGoodViewModel(
        good.id.toString(),
        good.title,
        good.price,
        good.currency ?: "",
        good.photos?.getOrNull(0),
        good,
        false
    )
}
