package com.vk.core.extensions

import android.content.res.TypedArray
import android.graphics.drawable.Drawable

/** The drawable of the attribute at [index], or [default]'s when the attribute is not set. */
inline fun TypedArray.getDrawableCompat(index: Int, default: () -> Drawable?): Drawable? =
    if (hasValue(index)) getDrawable(index) else default()
