/*
 * Describes who may receive a gift; FOR_ALL has no fixed recipients and is not from the catalog.
 */
package com.vk.stickers.bridge

/**
 * Whom a sticker pack can be given to: [userIds] (empty: anyone the giver picks); [inCatalog] for
 * the store's own list, whose rows offer the gift.
 */
class GiftData(val userIds: Collection<Int>, val inCatalog: Boolean) {
    companion object {
        @JvmField
        val FOR_ALL = GiftData(emptyList(), false)
    }
}
