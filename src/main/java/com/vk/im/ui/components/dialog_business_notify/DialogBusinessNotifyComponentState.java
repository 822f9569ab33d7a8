/*
 * Holds the business-notify banner state for the UI thread: the last dialog value, null before any
 * is set, and a pending flag that starts false. Callers set and read both fields directly; nothing
 * here ties the two together or checks them.
 */
package com.vk.im.ui.components.dialog_business_notify;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.vk.im.engine.models.EntityValue;
import com.vk.im.engine.models.dialogs.Dialog;

@UiThread
public final class DialogBusinessNotifyComponentState
{
    @Nullable
    private EntityValue<Dialog> dialogValue;
    private boolean pending;

    @Nullable
    public final EntityValue<Dialog> getDialogValue()
    {
        return dialogValue;
    }

    public final void setDialogValue(@Nullable EntityValue<Dialog> dialogValue)
    {
        this.dialogValue = dialogValue;
    }

    public final void setPending(boolean pending)
    {
        this.pending = pending;
    }

    public final boolean isPending()
    {
        return pending;
    }
}
