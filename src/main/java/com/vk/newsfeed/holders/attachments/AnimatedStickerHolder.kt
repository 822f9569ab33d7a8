package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup

/**
 * An animated sticker (view type 67): the sticker's picture, which the list's
 * AnimationScrollController plays while it is on the screen ([animatedView]).
 */
class AnimatedStickerHolder(parent: ViewGroup) : StickerHolder(parent) {

    /** The view the list's animation controller plays and pauses. */
    val animatedView: View
        get() = imageView
}
