/*
 * Holds an optional debug dialog and closes it on dismiss; the constructor stores neither
 * argument.
 */
package com.vk.im.ui.components.viewcontrollers.popup;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/** Debug related popups. */
@MainThread
public final class DelegateDebug {

    private Dialog dialog;

    @SuppressWarnings({"unused", "UnusedParameters"})
    public DelegateDebug(@NonNull Context context, @NonNull PopupScheduler popupScheduler) {
    }

    public final void dismiss() {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Clearing the reference means a repeat dismiss finds null and does nothing.
        dialog = null;
    }
}
