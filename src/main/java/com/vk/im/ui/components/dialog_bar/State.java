/*
 * Holds the mutable dialog bar state for one dialog: the dialog itself, flags for loading, active,
 * muted and visible, and the last error. Each call reads the bar and the dialog id through the
 * held dialog, so they follow its contents. The booleans start false and the error starts null.
 * The class is meant for the UI thread and has no locking.
 */
package com.vk.im.ui.components.dialog_bar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.vk.im.engine.models.dialogs.ConversationBar;
import com.vk.im.engine.models.dialogs.DialogExt;

@UiThread
public final class State
{
    /**
     * Set in the constructor; no method here replaces it afterwards.
     */
    @NonNull
    private DialogExt dialog;
    private boolean loading;
    private boolean active;
    private boolean muted;
    private boolean visible;
    /**
     * Null until an error is set; setError(null) clears it again.
     */
    @Nullable
    private Throwable error;

    public State(@NonNull DialogExt dialog)
    {
        this.dialog = dialog;
    }

    /**
     * Goes through the dialog on every call, so a bar that changes inside the same dialog object
     * is seen at once.
     */
    @Nullable
    public final ConversationBar getConversationBar()
    {
        return dialog.getDialog().getBar();
    }

    public final void setError(@Nullable Throwable th)
    {
        this.error = th;
    }

    public final void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    public final void setMuted(boolean isMuted)
    {
        this.muted = isMuted;
    }

    public final boolean getLoading()
    {
        return loading;
    }

    @NonNull
    public final DialogExt getDialog()
    {
        return this.dialog;
    }

    public final void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public final int getDialogId()
    {
        return this.dialog.getDialog().getId();
    }

    public final void setActive(boolean active)
    {
        this.active = active;
    }

    @Nullable
    public final Throwable getError()
    {
        return error;
    }

    public final boolean getMuted()
    {
        return muted;
    }

    public final boolean getVisible()
    {
        return visible;
    }

    public final boolean getActive()
    {
        return active;
    }
}
