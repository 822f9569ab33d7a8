package com.vk.core.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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

    /** [text] with the badge of [info] after it, or none. */
    fun bindVerifyInfo(text: TextView, info: VerifyInfo) {
        val badge = if (info.hasBadge()) createDrawable(info, text.context, ColorTheme.normal) else null
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, badge, null)
    }

    /** [text] with the badge of [info] in [theme] after it when [show] and there is one, else none. */
    fun bindVerifyIcon(text: TextView, info: VerifyInfo?, show: Boolean, theme: ColorTheme) {
        val badge = if (show && info != null && info.hasBadge()) createDrawable(info, text.context, theme) else null
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, badge, null)
    }

    /** [icon] shows the badge of [info] when [show] and there is one; it is gone otherwise. */
    fun bindVerifyIcon(icon: ImageView, show: Boolean, info: VerifyInfo) {
        val visible = show && info.hasBadge()
        icon.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) icon.setImageDrawable(createDrawable(info, icon.context, ColorTheme.normal))
    }

    /** The tick by a verified page's name, or a service page's; null for neither. */
    @JvmStatic
    fun getVerifiedIcon(verified: Boolean, service: Boolean, context: Context): Drawable? =
        if (verified || service) createDrawable(VerifyInfo(isVerified = true, isService = service), context, ColorTheme.normal) else null
}
