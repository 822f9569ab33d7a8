/*
 * Sets a view's background, or a text view's appearance, from a theme attribute.
 */
package com.vk.extensions

import android.util.TypedValue
import android.view.View

/** Gives the view the background the theme's attribute [attr] names (a drawable or a colour). */
fun View.setBackgroundAttr(attr: Int) {
    val value = TypedValue()
    // When the theme lacks the attribute, the background stays as it was.
    if (!context.theme.resolveAttribute(attr, value, true)) return
    // A resource id takes precedence; with none, the value's data is itself the colour, as for an
    // inline colour in the theme.
    if (value.resourceId != 0) setBackgroundResource(value.resourceId) else setBackgroundColor(value.data)
}

/** Gives the view the drawable resource [res] as its background. */
fun View.setBackgroundRes(res: Int) {
    setBackgroundResource(res)
}

/** Gives the text the appearance (a style) that the theme's attribute [attr] names; nothing when the theme has none. */
fun android.widget.TextView.setTextAppearanceAttr(attr: Int) {
    val value = TypedValue()
    // Nothing is applied unless the attribute resolves to a resource id.
    if (context.theme.resolveAttribute(attr, value, true) && value.resourceId != 0) {
        androidx.core.widget.TextViewCompat.setTextAppearance(this, value.resourceId)
    }
}
