/*
 * Forwards the dialog bar view's user actions to the component. Close cancels the pending hide, a
 * text click starts invoking the given callback string, and a bar button passes its text and type.
 * Retry cancels the callback invocation, and invalidate starts hiding the bar.
 */
package com.vk.im.ui.components.dialog_bar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.vk.im.engine.models.dialogs.ConversationBar;
import com.vk.im.ui.components.viewcontrollers.dialog_bar.DialogBarVcCallback;

@UiThread
public final class VcCallbackImpl implements DialogBarVcCallback
{
    @NonNull
    private final DialogBarComponent component;

    public VcCallbackImpl(@NonNull DialogBarComponent component)
    {
        this.component = component;
    }

    @UiThread
    @Override
    public void onCloseClick()
    {
        component.cancelHide();
    }

    @UiThread
    @Override
    public void onTextClick(@NonNull String callback)
    {
        component.startInvokeCallback(callback);
    }

    @UiThread
    @Override
    public void onBarButtonClick(@Nullable String text, @NonNull ConversationBar.ButtonType buttonType)
    {
        component.onButtonClicked(text, buttonType);
    }

    @UiThread
    @Override
    public void onRetry()
    {
        component.cancelCallbackInvoke();
    }

    @UiThread
    @Override
    public void onInvalidate()
    {
        component.startHideBar();
    }
}
