package com.vk.core.ui.themes

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.vk.core.util.AppContextHolder

/** Colours and drawables of the app's theme, looked up by theme attribute. */
object VKThemeHelper {

    /** Shows [drawable] in [view], tinted with the theme's colour [tintAttr]. */
    @JvmStatic
    fun setTintedImage(view: android.widget.ImageView, @DrawableRes drawable: Int, @AttrRes tintAttr: Int) {
        view.setImageDrawable(tintedDrawable(drawable, tintAttr))
    }

    /** The colour the theme gives the attribute; 0 where the theme has none. */
    @JvmStatic
    fun resolveColor(@AttrRes attr: Int): Int {
        val value = TypedValue()
        val context = themedContext()
        return if (context.theme.resolveAttribute(attr, value, true)) {
            if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
        } else 0
    }

    @JvmStatic
    fun themeColor(@AttrRes attr: Int): Int = resolveColor(attr)

    /** The colour of [attr] as a tint (the same colour). */
    @JvmStatic
    fun resolveTint(@AttrRes attr: Int): Int = resolveColor(attr)

    /** A check box in the theme's accent colour. */
    @JvmStatic
    fun themeCheckBox(box: android.widget.CompoundButton) {
        box.buttonTintList = android.content.res.ColorStateList.valueOf(resolveColor(com.vtosters.lite.R.attr.accent))
    }

    /** A pull-to-refresh spinner in the theme's accent colour. */
    @JvmStatic
    fun themeRefreshLayout(layout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
        layout.setColorSchemeColors(resolveColor(com.vtosters.lite.R.attr.accent))
    }

    /** The context whose theme the app's screens use. */
    @JvmStatic
    fun themedContext(): Context = android.view.ContextThemeWrapper(AppContextHolder.context, themeRes())

    /** The drawable the theme gives the attribute; null where the theme has none. */
    @JvmStatic
    fun resolveDrawableAttr(@AttrRes attr: Int): Drawable? {
        val value = TypedValue()
        val context = themedContext()
        if (!context.theme.resolveAttribute(attr, value, true) || value.resourceId == 0) return null
        return try {
            ContextCompat.getDrawable(context, value.resourceId)
        } catch (e: android.content.res.Resources.NotFoundException) {
            null
        }
    }

    /** The drawable, inflated with the app's theme. */
    @JvmStatic
    fun themedDrawable(@DrawableRes drawable: Int): Drawable? = ContextCompat.getDrawable(themedContext(), drawable)

    /** The drawable tinted with the colour of the theme attribute. */
    @JvmStatic
    fun tintedDrawable(@DrawableRes drawable: Int, @AttrRes tintAttr: Int): Drawable? {
        val result = ContextCompat.getDrawable(AppContextHolder.context, drawable)?.mutate() ?: return null
        return DrawableCompat.wrap(result).also { DrawableCompat.setTint(it, resolveColor(tintAttr)) }
    }

    @JvmStatic
    fun getDrawable(@DrawableRes drawable: Int): Drawable? = ContextCompat.getDrawable(AppContextHolder.context, drawable)

    /** The drawable as the app's theme gives it. */
    @JvmStatic
    fun resolveDrawable(@DrawableRes drawable: Int): Drawable? = themedDrawable(drawable)

    /** Whether the app shows its light theme (not the dark one). */
    @JvmStatic
    fun isLightTheme(): Boolean = !isDarkTheme()

    /** The drawable in the colour of the theme attribute, as a drawable that keeps that colour. */
    @JvmStatic
    fun recoloredDrawable(@DrawableRes drawable: Int, @AttrRes colorAttr: Int): com.vk.core.drawable.RecoloredDrawable =
        com.vk.core.drawable.RecoloredDrawable(getDrawable(drawable), resolveColor(colorAttr))

    @JvmStatic
    fun createRecoloredDrawable(@DrawableRes drawable: Int, @AttrRes colorAttr: Int): com.vk.core.drawable.RecoloredDrawable =
        recoloredDrawable(drawable, colorAttr)

    /** The style resource of the app's theme. */
    @JvmStatic
    fun themeRes(): Int = com.vtosters.lite.R.style.AppTheme

    /** Whether the app shows the dark theme (the system's night mode). */
    @JvmStatic
    fun isDarkTheme(): Boolean = AppContextHolder.context.resources.configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES

    /**
     * The app's theme as [theme] shows it: AppTheme, in the night configuration for the dark one
     * (its colours come from the night resources where they have any).
     */
    @JvmStatic
    fun getThemedContext(theme: VKTheme): Context {
        val base = AppContextHolder.context
        val config = android.content.res.Configuration(base.resources.configuration)
        val night = if (theme == VKTheme.VKAPP_DARK) android.content.res.Configuration.UI_MODE_NIGHT_YES else android.content.res.Configuration.UI_MODE_NIGHT_NO
        config.uiMode = night or (config.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK.inv())
        return android.view.ContextThemeWrapper(base.createConfigurationContext(config), themeRes())
    }

    /** The app theme shown now: the dark one in the system's night mode. */
    @JvmStatic
    fun currentTheme(): VKTheme = if (isDarkTheme()) VKTheme.VKAPP_DARK else VKTheme.VKAPP_LIGHT
}
