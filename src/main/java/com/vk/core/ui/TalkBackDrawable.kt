/*
 * Pairs a drawable resource with the string resource read aloud for it. create is a static factory
 * for Java callers.
 */
package com.vk.core.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** An icon with the words a screen reader says for it. */
class TalkBackDrawable(@DrawableRes val drawable: Int, @StringRes val contentDescription: Int) {
    companion object {
        @JvmStatic
        fun create(@DrawableRes drawable: Int, @StringRes contentDescription: Int) = TalkBackDrawable(drawable, contentDescription)
    }
}
