package com.vk.im.ui.themes

import com.vk.core.ui.themes.VKThemeHelper
import com.vk.im.engine.models.dialogs.DialogTheme
import com.vk.im.ui.R

/** The colour that marks the dialog's theme on its icons: the app's accent (themes bring bubbles only). */
fun DialogTheme.toColor(): Int = VKThemeHelper.resolveColor(R.attr.accent)
