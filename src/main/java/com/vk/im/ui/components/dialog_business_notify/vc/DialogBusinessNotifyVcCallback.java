/*
 * Hooks the banner view calls on details and close clicks.
 */
package com.vk.im.ui.components.dialog_business_notify.vc;

import androidx.annotation.UiThread;

@UiThread
public interface DialogBusinessNotifyVcCallback
{
    void onDetailsClick();

    void onCloseClick();
}
