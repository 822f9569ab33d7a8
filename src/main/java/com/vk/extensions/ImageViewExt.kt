/*
 * Sets images on an ImageView: either a drawable tinted through VKThemeHelper, or a TalkBack
 * icon's drawable together with its spoken description.
 */
package com.vk.extensions

import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.vk.core.ui.themes.VKThemeHelper

/** Icons of the theme: a drawable tinted with the colour a theme attribute gives. */
object ImageViewExt {
    @JvmStatic
    fun setTintedImage(view: ImageView, @DrawableRes drawable: Int, @AttrRes tintAttr: Int) {
        view.setImageDrawable(VKThemeHelper.tintedDrawable(drawable, tintAttr))
    }

    /** Shows [icon] with the words a screen reader says for it. */
    @JvmStatic
    fun setTalkBackDrawable(view: ImageView, icon: com.vk.core.ui.TalkBackDrawable) {
        view.setImageResource(icon.drawable)
        // Both the image and the spoken text come from resource ids the icon holds, read through
        // the view's own context.
        view.contentDescription = view.context.getString(icon.contentDescription)
    }
}

/**
 * setTintedImage, setImageTinted and loadDrawable are three names for the same call, so a change
 * to ImageViewExt.setTintedImage reaches all of them.
 */
fun ImageView.setTintedImage(@DrawableRes drawable: Int, @AttrRes tintAttr: Int) =
    ImageViewExt.setTintedImage(this, drawable, tintAttr)

fun ImageView.setImageTinted(@DrawableRes drawable: Int, @AttrRes tintAttr: Int) =
    ImageViewExt.setTintedImage(this, drawable, tintAttr)

fun ImageView.loadDrawable(@DrawableRes drawable: Int, @AttrRes tintAttr: Int) =
    ImageViewExt.setTintedImage(this, drawable, tintAttr)
