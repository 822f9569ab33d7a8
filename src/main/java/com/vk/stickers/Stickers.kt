package com.vk.stickers

/**
 * Stand-in for the stickers store: the sticker packs (their catalogue, downloads and keyboard) are
 * no part of this tree, so the user has no sticker to send and nothing is kept to clear.
 */
object Stickers {
    fun isEnabled(): Boolean = false

    fun isStickerAvailable(stickerId: Int): Boolean = false

    fun clear() {}

    /** Reloads the user's sticker packs; there are none here to reload. */
    fun refresh() {}

    /** Whether stickers show still instead of playing their animation (a user setting; none here: they play). */
    @JvmStatic
    fun isAnimationDisabled(): Boolean = false
}
