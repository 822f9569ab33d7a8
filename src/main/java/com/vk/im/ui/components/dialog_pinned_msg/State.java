/*
 * Mutable UI-thread state of the pinned-message component: a DialogExt that can be swapped as a
 * whole, plus loading, refreshing, failed, empty and expanded flags and the last error. Dialog,
 * id, pinned message, pin visibility and profiles are not stored on their own. They are read
 * through the current DialogExt on each call, so setDialogExt changes all of them at once.
 */
package com.vk.im.ui.components.dialog_pinned_msg;

import androidx.annotation.UiThread;

import com.vk.im.engine.models.ProfilesInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.messages.PinnedMsg;

/**
 * Стейт имплементации компонента
 */
@UiThread
public final class State {

    /**
     * Every derived getter dereferences this, so they throw if it is null; neither the constructor
     * nor setDialogExt checks it.
     */
    private DialogExt dialogExt;
    private boolean loading;
    private boolean refreshing;
    /**
     * Stored independently of failed; no setter here changes one when the other is set, so callers
     * must keep the two in step.
     */
    private Throwable error;
    private boolean failed;
    private boolean empty;
    private boolean expanded;

    public State(DialogExt dialogExt) {
        this.dialogExt = dialogExt;
    }

    public Dialog getDialog() {
        return dialogExt.getDialog();
    }

    public void setDialogExt(DialogExt dialogExt) {
        this.dialogExt = dialogExt;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public DialogExt getDialogExt() {
        return dialogExt;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Two calls deep: throws if the DialogExt or its Dialog is null.
     */
    public int getDialogId() {
        return dialogExt.getDialog().getId();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public Throwable getError() {
        return error;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * May return whatever the dialog holds, including null, with no check here.
     */
    public PinnedMsg getPinnedMsg() {
        return dialogExt.getDialog().getPinnedMsg();
    }

    public void setEmpty(boolean isEmpty) {
        this.empty = isEmpty;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * Reports the dialog's pinned-message visibility flag, which is separate from whether
     * getPinnedMsg returns a message.
     */
    public boolean isDialogPinned() {
        return dialogExt.getDialog().getPinnedMsgVisible();
    }

    public ProfilesInfo getProfilesInfo() {
        return dialogExt.getProfilesInfo();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
