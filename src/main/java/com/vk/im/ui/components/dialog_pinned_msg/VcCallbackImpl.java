/*
 * Forwards pinned-message view-controller callbacks to the component it was built with. Each
 * method makes exactly one component call, with no logic or state of its own.
 */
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

    public VcCallbackImpl(DialogPinnedMsgComponent component) {
        this.component = component;
    }

    @Override
    public void onPinnedMsgHideClick() {
        // A hide tap goes to the component's unpin handler.
        component.onUnpinClick();
    }

    public void onExpandChanged(boolean isExpanded) {
        component.onExpandChanged(isExpanded);
    }

    @Override
    public void onPinnedMsgClick() {
        // A tap on the pinned message goes to the component's open handler.
        component.onPinnedMsgOpen();
    }

    public void onDialogClick() {
        component.onDialogClick();
    }

    @Override
    public void onRetryClick() {
        component.onRetryClick();
    }

    @Override
    public void onPinnedMsgDetach(boolean confirmed) {
        // The confirmed flag is passed through unchanged; cancelling goes to its own component
        // handler below.
        component.onPinnedMsgDetach(confirmed);
    }

    @Override
    public void onPinnedMsgDetachCancel() {
        component.onPinnedMsgDetachCancel();
    }
}
