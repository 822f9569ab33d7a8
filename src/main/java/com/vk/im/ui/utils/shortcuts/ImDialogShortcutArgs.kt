/*
 * Holds the dialog id, label and icon used to pin one dialog shortcut.
 */
package com.vk.im.ui.utils.shortcuts

import android.graphics.Bitmap

data class ImDialogShortcutArgs(
    val dialogId: Int,
    val label: String?,
    val icon: Bitmap?
)
