/*
 * Turns dialogs-list view-controller callbacks into presenter calls, keeping no state except the
 * presenter and forwarding each event at once. Pin, hide and refresh events all reload the whole
 * list through invalidateAll, and a retry after an error re-applies the current filter. Selection
 * events branch on the presenter's selection mode before anything is forwarded.
 */
package com.vk.im.ui.components.dialogs_list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.reporters.DialogsFilterChangeSource;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVcCallback;

class OnViewControllerCallbackImpl implements DialogsListVcCallback {

    /**
     * The only target of every callback; set once in the constructor.
     */
    @NonNull
    private final DialogsListPresenter presenter;

    public OnViewControllerCallbackImpl(@NonNull DialogsListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDialogPinToggled(Dialog dialog, boolean pinned) {
        // The engine has no pin command: the list is read again.
        presenter.invalidateAll(presenter);
    }

    @Override
    public void onDialogHidden(Dialog dialog) {
        presenter.invalidateAll(presenter);
    }

    @Override
    public void onErrorRetry() {
        // Switching to the filter already in use is how a failed load is retried.
        presenter.switchFilter(presenter.getFilter());
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        presenter.notifyLoading(loading);
    }

    @Override
    public void onSearchStarted() {
        presenter.notifyFilterSelected(presenter.getFilter());
    }

    @Override
    public void onUpdateRequested() {
        // Unlike the reload callbacks, this goes through refreshIfNeeded, again passing the
        // presenter itself as the argument.
        presenter.refreshIfNeeded(presenter);
    }

    @Override
    public void onFilterChanged(DialogsFilter filter, DialogsFilterChangeSource from) {
        presenter.notifyFilterChanged(filter, from);
    }

    @Override
    public void onDialogAction(Dialog dialog) {
        presenter.showDialogActions(dialog);

    }

    @Override
    public void onDialogViewClick(@NonNull View viewMaterial, @NonNull Dialog dialog) {
        presenter.showStory(viewMaterial, dialog);
    }

    @Override
    public void onDialogMarked(Dialog dialog) {
        presenter.markAsRead(dialog);
    }

    @Override
    public void onDialogToggled(Dialog dialog, boolean checked) {
        presenter.changeNotifications(dialog, checked);
    }
    
    @Override
    public void onDialogDeleted(Dialog dialog) {
        presenter.clearDialog(dialog);
    }

    @Override
    public void onRefreshRequested() {
        presenter.invalidateAll(presenter);
    }

    @Override
    public void onDialogSelected(Dialog dialog) {
        // Only handled while dialogs are opened on selection
        switch (presenter.getSelectionMode()) {
            case OPEN:
                presenter.notifyDialogRemoved(dialog);
                break;
        }
    }

    @Override
    public void onDialogSelectedWithInfo(Dialog dialog, ProfilesSimpleInfo info) {
        // SelectionMode has just OPEN and CHOOSE, so both modes are covered here, and each gets
        // its own notify method with the same dialog and profile info.
        switch (presenter.getSelectionMode()) {
            case OPEN:
                presenter.notifyDialogProfileUpdated(dialog, info);
                break;
            case CHOOSE:
                presenter.notifyDialogProfile(dialog, info);
                break;
        }
    }

    @Override
    public void onDialogMuteToggled(final Dialog dialog, final boolean canSendToMe) {
        // The toggle state arrives as canSendToMe and is handed on unchanged to changeCanSendToMe.
        presenter.changeCanSendToMe(dialog, canSendToMe);
    }

    @Override
    public void onLoadHistory() {
        // Passes the presenter as the argument to loadHistoryBefore, while onCustomEvent passes
        // the view's custom object, which may be null.
        presenter.loadHistoryBefore(presenter);
    }

    @Override
    public void onCustomEvent(@Nullable Object custom) {
        presenter.loadHistoryBefore(custom);
    }
}
