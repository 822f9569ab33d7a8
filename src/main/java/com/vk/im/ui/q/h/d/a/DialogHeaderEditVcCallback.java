/*
 * Callback, used on the UI thread, with a single close notification.
 */
package com.vk.im.ui.q.h.d.a;

import androidx.annotation.UiThread;

@UiThread
public interface DialogHeaderEditVcCallback {
    void onClose();
}
