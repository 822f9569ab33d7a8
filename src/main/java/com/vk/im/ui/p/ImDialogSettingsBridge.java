/*
 * Reached through ImRootBridge.getDialogSettingsBridge; peerId picks the dialog.
 */
package com.vk.im.ui.p;

import android.content.Context;

/**
 * Opens the settings screen for one peer's dialog.
 */
public interface ImDialogSettingsBridge {
    void openDialogSettings(Context context, int peerId);
}
