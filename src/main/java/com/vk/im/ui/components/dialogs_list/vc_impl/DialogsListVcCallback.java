/*
 * Declares the calls a dialogs list's view makes when the user acts on a dialog, changes the
 * filter, retries after an error, refreshes, searches or loads more history. Each method is
 * abstract and carries only what the view knows: the Dialog, the new DialogsFilter with its
 * DialogsFilterChangeSource, a profiles snapshot or an opaque custom object.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.reporters.DialogsFilterChangeSource;

/**
 * What the dialogs list's view reports to its presenter.
 */
public interface DialogsListVcCallback {
    void onDialogPinToggled(Dialog dialog, boolean pinned);

    void onDialogHidden(Dialog dialog);

    void onErrorRetry();

    void onLoadingChanged(boolean loading);

    void onSearchStarted();

    void onUpdateRequested();

    void onFilterChanged(DialogsFilter filter, DialogsFilterChangeSource from);

    void onDialogAction(Dialog dialog);

    void onDialogViewClick(@NonNull View view, @NonNull Dialog dialog);

    void onDialogMarked(Dialog dialog);

    void onDialogToggled(Dialog dialog, boolean checked);

    void onDialogDeleted(Dialog dialog);

    void onRefreshRequested();

    void onDialogSelected(Dialog dialog);

    void onDialogSelectedWithInfo(Dialog dialog, ProfilesSimpleInfo info);

    void onDialogMuteToggled(Dialog dialog, boolean canSendToMe);

    void onLoadHistory();

    void onCustomEvent(@Nullable Object custom);
}
