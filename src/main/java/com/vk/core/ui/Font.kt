package com.vk.core.ui

import android.graphics.Typeface

/** The app's typefaces. */
object Font {
    @JvmStatic
    fun regular(): Typeface = Typeface.DEFAULT

    @JvmStatic
    fun bold(): Typeface = Typeface.DEFAULT_BOLD
}
