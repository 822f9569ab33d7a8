/*
 * Holds one action row's id, optional icon and title. The resource-based constructor treats 0 as
 * absent, so it gives a null icon or an empty title instead of loading resource 0.
 */
package com.vk.im.ui.components.viewcontrollers.popup.h

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.vk.core.ui.themes.VKThemeHelper

class ActionItem(val id: Int, val icon: Drawable?, val title: String) {
    constructor(
            context: Context,
            id: Int,
            @DrawableRes icon: Int,
            @StringRes title: Int) : this(
            id,
            if (icon == 0) null else VKThemeHelper.themedDrawable(icon),
            if (title == 0) "" else context.getString(title)
    )
}
