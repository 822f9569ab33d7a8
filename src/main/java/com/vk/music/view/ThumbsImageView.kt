package com.vk.music.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.vk.dto.music.Thumb
import com.vk.imageloader.view.VKImageView

/**
 * A cover of a track, playlist or podcast: the [Thumb]'s image in the size the view is shown at,
 * the empty placeholder where there is none. Of several covers the first is shown.
 */
class ThumbsImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VKImageView(context, attrs, defStyle) {

    @DrawableRes
    private var emptyPlaceholder = 0

    fun setEmptyPlaceholder(@DrawableRes placeholder: Int) {
        emptyPlaceholder = placeholder
        if (placeholder != 0) setPlaceholderImage(placeholder)
    }

    fun setEmptyPlaceholder(placeholder: android.graphics.drawable.Drawable) {
        setPlaceholderImage(placeholder)
    }

    fun setThumb(thumb: Thumb?) {
        val url = thumb?.getUrl(if (width > 0) width else DEFAULT_WIDTH_PX)
        if (url == null) clear() else load(url)
    }

    fun setThumbs(thumbs: List<Thumb>?) {
        setThumb(thumbs?.firstOrNull())
    }

    private companion object {
        const val DEFAULT_WIDTH_PX = 300
    }
}
