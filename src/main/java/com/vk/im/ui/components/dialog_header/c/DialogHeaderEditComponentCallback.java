/*
 * Single callback the dialog header edit component calls once editing completes.
 */
package com.vk.im.ui.components.dialog_header.c;

import androidx.annotation.UiThread;

@UiThread
public interface DialogHeaderEditComponentCallback {
    void onEditComplete();
}
