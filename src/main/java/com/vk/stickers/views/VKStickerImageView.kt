/*
 * Remembers the sticker id it last loaded, sets its content description to "sticker" followed by
 * that id, and loads the image from the url.
 */
package com.vk.stickers.views

import android.content.Context
import android.util.AttributeSet
import com.vk.imageloader.view.VKImageView

/** A sticker's still picture (its id is the view's content description, for the long tap's window). */
class VKStickerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VKImageView(context, attrs, defStyle) {

    var stickerId: Int = 0
        private set

    fun loadImage(url: String?, stickerId: Int) {
        this.stickerId = stickerId
        contentDescription = "sticker $stickerId"
        load(url)
    }
}
