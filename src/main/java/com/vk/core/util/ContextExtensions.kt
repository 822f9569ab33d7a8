/*
 * Context extensions that read resources and theme attributes, unwrap wrapped contexts to their
 * Activity, and check permissions. Many members only forward to one implementation
 * (getQuantityString, toActivity, getAttrDimensionPixelSize, getAttrColor), so behaviour changes
 * belong there. Theme reads all go through TypedValue with references resolved, and fall back to 0
 * or false when the theme lacks the attribute.
 */
package com.vk.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.core.content.ContextCompat

/** The plural for count, with count put in its %d. */
fun Context.getQuantityString(@PluralsRes id: Int, count: Int): String = resources.getQuantityString(id, count, count)

/**
 * Forwards to getQuantityString, so count serves both as the plural selector and as the %d
 * argument.
 */
fun Context.quantityText(@PluralsRes id: Int, count: Int): String = getQuantityString(id, count)

/**
 * Same as quantityText.
 */
fun Context.quantityString(@PluralsRes id: Int, count: Int): String = getQuantityString(id, count)

/**
 * ContextCompat may hand back a drawable that shares state with other users of the resource;
 * getTintedDrawable mutates it before tinting for that reason.
 */
fun Context.getDrawableCompat(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)

/** The resource id that the theme attribute attr points at, or 0. */
fun Context.resolveAttrRes(@AttrRes attr: Int): Int {
    val value = TypedValue()
    // With resolveRefs true the reference chain is followed to its end; resourceId is 0 when the
    // attribute holds a literal, so a literal colour or size also gives 0 here.
    return if (theme.resolveAttribute(attr, value, true)) value.resourceId else 0
}

/**
 * Rounded to whole pixels, and a non-zero size gives at least one pixel, unlike getDimen, which
 * returns the exact float.
 */
fun Context.dimenPixelSize(@androidx.annotation.DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/** The activity this context is or wraps, or null. */
fun Context.toActivity(): Activity? {
    var context: Context? = this
    // An Activity is itself a ContextWrapper, so the Activity check must sit inside the loop; a
    // context that is not a wrapper ends the walk with null.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

/**
 * Exact float pixels, with no rounding.
 */
fun Context.getDimen(@androidx.annotation.DimenRes id: Int): Float = resources.getDimension(id)

fun Context.getActivity(): Activity? = toActivity()

fun Context.getDimensionPixelSize(@androidx.annotation.DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

/** The font [id], or null when it can't be loaded (the text keeps the default typeface). */
fun Context.getFontCompat(@androidx.annotation.FontRes id: Int): android.graphics.Typeface? = try {
    androidx.core.content.res.ResourcesCompat.getFont(this, id)
} catch (e: android.content.res.Resources.NotFoundException) {
    null
}

/**
 * Same as toLayoutInflater.
 */
fun Context.layoutInflater(): android.view.LayoutInflater = android.view.LayoutInflater.from(this)

/** The quantity string [id] for [count], with the count put in it ("3 orders"). */
fun Context.getPluralString(@androidx.annotation.PluralsRes id: Int, count: Int): String = resources.getQuantityString(id, count, count)

/** The dimension in pixels that the theme attribute attr holds, or 0. */
fun Context.getAttrDimensionPixelSize(@AttrRes attr: Int): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) return 0
    // A literal dimension is converted with the display metrics; otherwise a referenced resource
    // is read as a pixel size. For example, 56dp at density 2.75 gives 154.
    return if (value.type == TypedValue.TYPE_DIMENSION) TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
    else if (value.resourceId != 0) resources.getDimensionPixelSize(value.resourceId) else 0
}

/** The dimension in pixels that the theme attribute attr holds, or 0. */
fun Context.getAttrDimen(@AttrRes attr: Int): Int = getAttrDimensionPixelSize(attr)

/** The theme attribute attr read as a dimension in pixels (the size of a bar, an offset). */
fun Context.readAttrValue(@AttrRes attr: Int): Int = getAttrDimensionPixelSize(attr)

/** The activity this context belongs to, if any. */
fun Context.findActivity(): Activity? = toActivity()

/** The colour the context's theme gives the attribute (a colour or a colour resource); 0 where it has none. */
fun Context.getAttrColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true)) {
        // A colour resource is read through ContextCompat.getColor, and a literal #AARRGGBB comes
        // straight from data. A missing attribute gives 0, which is fully transparent, not an
        // error.
        if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
    } else 0
}

/**
 * Forwards to getAttrColor.
 */
fun Context.resolveColor(@AttrRes attr: Int): Int = getAttrColor(attr)

/**
 * Forwards to getAttrColor.
 */
fun Context.resolveColorAttr(@AttrRes attr: Int): Int = getAttrColor(attr)

/** The boolean the context's theme gives the attribute; false where it has none. */
fun Context.resolveBooleanAttr(@AttrRes attr: Int): Boolean {
    val value = TypedValue()
    // All three must hold: the attribute resolves, it is a boolean literal, and it is non-zero. A
    // @bool reference resolves to its literal, so it passes too.
    return theme.resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0
}

/** The drawable tinted with the colour of the theme attribute [tintAttr]. */
fun Context.getTintedDrawable(@DrawableRes id: Int, @AttrRes tintAttr: Int): Drawable? =
    ContextCompat.getDrawable(this, id)?.mutate()?.also { it.setTint(getAttrColor(tintAttr)) }

/**
 * Forwards to toActivity.
 */
fun Context.toActivitySafe(): Activity? = toActivity()

/** The dimension the context's theme gives the attribute, in whole pixels; 0 where it has none. */
fun Context.resolveDimenPx(@AttrRes attr: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true)) {
        // Unlike getAttrDimensionPixelSize, the type is not checked; data is read as a complex
        // dimension whatever it holds, so this suits only attributes known to be dimensions.
        TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
    } else 0
}

/**
 * Same as layoutInflater.
 */
fun Context.toLayoutInflater(): android.view.LayoutInflater = android.view.LayoutInflater.from(this)

/** Whether the app holds the runtime [permission]. */
fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED

/**
 * JvmName keeps this function apart from the getDrawableCompat extension, which has the same JVM
 * signature in this file's class.
 */
@JvmName("getDrawableCompatOf")
fun getDrawableCompat(context: Context, @DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)

/** `context[R.attr.x]`: the colour that this context's theme gives the attribute (0: none). */
operator fun Context.get(@AttrRes attr: Int): Int = getAttrColor(attr)
