/*
 * Answers whether a sticker is available by looking its id up in the packs Stickers holds.
 */
package com.vk.stickers

/** Tells whether the user may send a sticker: it is in one of his packs. */
class StickerCheckerImpl {
    fun isAvailable(stickerId: Int): Boolean = Stickers.isStickerAvailable(stickerId)
}
