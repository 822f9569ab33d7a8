package com.vk.im.ui.components.dialog_business_notify;

import androidx.annotation.UiThread;

/**
 * Notifies about changes to the banner's visibility.
 */
@UiThread
public interface DialogBusinessNotifyComponentCallback
{
    /** Вызывается при изменении видимости баннера. */
    void onVisibilityChanged(boolean isVisible);
}
