/*
 * Returns a context that renders with the dark app theme. When the dark theme is already active
 * this is the app's themed context; otherwise the given context is wrapped with the dark theme
 * resource.
 */
package com.vk.libvideo.bottomsheet;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

import com.vk.core.ui.themes.VKTheme;
import com.vk.core.ui.themes.VKThemeHelper;

public final class DarkThemeHelper {
    public static final DarkThemeHelper INSTANCE = new DarkThemeHelper();

    private DarkThemeHelper() {
    }

    public final Context getDarkContext(Context context) {
        if (VKThemeHelper.isDarkTheme()) {
            return VKThemeHelper.themedContext();
        }
        return new ContextThemeWrapper(context, VKTheme.VKAPP_DARK.getThemeResId());
    }
}
