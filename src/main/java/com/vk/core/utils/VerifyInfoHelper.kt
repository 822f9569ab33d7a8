package com.vk.core.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.vk.core.util.Screen
import com.vk.dto.common.VerifyInfo

/** The verified and "fire" badges beside a name or on an avatar. */
object VerifyInfoHelper {

    enum class ColorTheme { normal, white }

    /** A badge for [info]: a small disc, blue (or white on dark screens) when verified, orange for fire. */
    fun createDrawable(info: VerifyInfo, context: Context, theme: ColorTheme): Drawable =
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(
                when {
                    info.isVerified && theme == ColorTheme.white -> Color.WHITE
                    info.isVerified -> 0xFF4A76A8.toInt()
                    else -> 0xFFFF7A00.toInt()
                }
            )
            val size = Screen.dp(12)
            setSize(size, size)
        }
}
