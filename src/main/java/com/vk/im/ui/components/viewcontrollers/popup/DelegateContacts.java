/*
 * The constructor accepts a context and a popup scheduler but stores neither, so instances hold no
 * state.
 */
package com.vk.im.ui.components.viewcontrollers.popup;

import android.content.Context;

import androidx.annotation.NonNull;

public final class DelegateContacts {

    @SuppressWarnings({"unused", "UnusedParameters"})
    public DelegateContacts(@NonNull Context context, @NonNull PopupScheduler popupScheduler) {
    }
}
