/*
 * Holds an optional dialog that dismiss closes when one is set; the constructor keeps neither its
 * context nor its scheduler.
 */
package com.vk.im.ui.components.viewcontrollers.popup;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

@UiThread
public final class DelegateAccount {

    private Dialog dialog;

    @SuppressWarnings({"unused", "UnusedParameters"})
    public DelegateAccount(@NonNull Context context, @NonNull PopupScheduler popupScheduler) {
    }

    public final void dismiss() {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
