/*
 * Two values, PLAY and PAUSE, with no data or behaviour of their own.
 */
package com.vk.im.ui.views.sticker

/** Whether animated stickers in the list play or stand still. */
enum class StickerAnimationState {
    PLAY,
    PAUSE
}
