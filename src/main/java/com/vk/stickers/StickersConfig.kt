/*
 * Holds the pixel sizes asked for with sticker images; the long-tap window asks for 352.
 */
package com.vk.stickers

/** The sizes (px) stickers are shown and sent at. */
object StickersConfig {
    const val IMAGE_SIZE = 256
    const val STICKER_SIZE = 352
}
