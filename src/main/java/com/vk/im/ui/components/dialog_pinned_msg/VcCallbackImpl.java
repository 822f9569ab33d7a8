package com.vk.im.ui.components.dialog_pinned_msg;

import androidx.annotation.UiThread;

import com.vk.im.ui.components.viewcontrollers.dialog_pinned_msg.DialogPinnedMsgVcCallback;

/**
 * Имплементация колбэка вью-контроллера диалога закрепленного сообщения
 */
@UiThread
public final class VcCallbackImpl implements DialogPinnedMsgVcCallback {
    // Компонент
    private final DialogPinnedMsgComponent component;

    /**
     * Pure forwarder: each view-controller event is passed unchanged to the component on the UI
     * thread.
     */
    public VcCallbackImpl(DialogPinnedMsgComponent component) {
        this.component = component;
    }

    @Override
    public void onUnpinClick() {
        component.onUnpinClick();
    }

    @Override
    public void onExpandChanged(boolean isExpanded) {
        component.onExpandChanged(isExpanded);
    }

    @Override
    public void onPinnedMsgOpen() {
        component.onPinnedMsgOpen();
    }

    @Override
    public void onDialogClick() {
        component.onDialogClick();
    }

    @Override
    public void onRetryClick() {
        component.onRetryClick();
    }
}
