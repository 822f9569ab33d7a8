package com.vk.core.ui

import android.graphics.Typeface

/** The app's typefaces. */
class Font {
    companion object {
        /** The typeface of plain texts. */
        val textTypeface: Typeface get() = Typeface.DEFAULT

        @JvmStatic
        fun regular(): Typeface = Typeface.DEFAULT

        @JvmStatic
        fun bold(): Typeface = Typeface.DEFAULT_BOLD

        /** Between regular and bold: names and titles within a text. */
        val Medium: Typeface get() = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
}
