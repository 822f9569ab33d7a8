/*
 * Sets a toolbar's navigation icon from theme attributes rather than fixed resources, so both the
 * icon and its tint follow the toolbar's theme.
 */
package com.vk.extensions.toolbar

import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.vk.core.util.getAttrColor

/** Toolbar helpers that read the toolbar's theme. */
object ToolbarExt {

    /** The navigation icon that the theme gives [iconAttr], tinted with the colour of [tintAttr]. */
    @JvmStatic
    fun setNavigationIcon(toolbar: Toolbar, @AttrRes iconAttr: Int, @AttrRes tintAttr: Int) {
        val context = toolbar.context
        val value = TypedValue()
        // With resolveRefs true, references are followed to the final resource. A missing
        // attribute, or one holding a plain value (resourceId 0), leaves the toolbar's icon as it
        // was.
        if (!context.theme.resolveAttribute(iconAttr, value, true) || value.resourceId == 0) return
        // mutate gives this drawable its own state, so setTint does not recolour other users of
        // the same drawable resource.
        val icon = ContextCompat.getDrawable(context, value.resourceId)?.mutate() ?: return
        icon.setTint(context.getAttrColor(tintAttr))
        toolbar.navigationIcon = icon
    }
}
