/*
 * Lists what a presenter can set on the floating suggestion card: an image, the texts, colours
 * given as packed ARGB ints, the visibility, and the Context it reads resources from.
 */
package com.vk.newsfeed.items.posting.floating

import android.content.Context
import androidx.annotation.ColorInt

/** The floating situational suggestion's card. */
interface FloatingSuggestViewContract {

    fun getContext(): Context

    fun setImage(url: String?, rounded: Boolean)

    fun setTitleText(text: CharSequence?)

    fun setActionText(text: CharSequence?)

    fun setTitleTextColor(@ColorInt color: Int)

    fun setActionTextColor(@ColorInt color: Int)

    fun setBackgroundViewColor(@ColorInt color: Int)

    fun setCloseButtonColor(@ColorInt color: Int)

    fun setIsVisible(visible: Boolean)
}
