package com.vk.im.ui.components.dialogs_list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.reporters.DialogsFilterChangeSource;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVcCallback;

/**
 * Forwards every view controller event to the presenter, one call per event.
 */
class OnViewControllerCallbackImpl implements DialogsListVcCallback {

    @NonNull
    private final DialogsListPresenter presenter;

    public OnViewControllerCallbackImpl(@NonNull DialogsListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDialogPinToggled(Dialog dialog, boolean pinned) {
        presenter.notifyDialogProfilePinToggled(dialog, pinned);
    }

    @Override
    public void onDialogHidden(Dialog dialog) {
        presenter.notifyDialogProfileHidden(dialog);
    }

    @Override
    public void onErrorRetry() {
        presenter.notifyErrorRetryClicked();
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        presenter.notifyLoadingChanged(loading);
    }

    @Override
    public void onSearchStarted() {
        presenter.notifySearchStarted();
    }

    @Override
    public void onUpdateRequested() {
        presenter.notifyActualRequested();
    }

    @Override
    public void onFilterChanged(DialogsFilter filter, DialogsFilterChangeSource from) {
        presenter.notifyFilterChanged(filter, from);
    }

    @Override
    public void onDialogAction(Dialog dialog) {
        presenter.notifyDialogProfileActionClicked(dialog);

    }

    @Override
    public void onDialogViewClick(@NonNull View viewMaterial, @NonNull Dialog dialog) {
        presenter.notifyDialogProfileViewClicked(viewMaterial, dialog);
    }

    @Override
    public void onDialogMarked(Dialog dialog) {
        presenter.notifyDialogProfileViewMarked(dialog);
    }

    @Override
    public void onDialogToggled(Dialog dialog, boolean checked) {
        presenter.notifyDialogProfileToggled(dialog, checked);
    }
    
    @Override
    public void onDialogDeleted(Dialog dialog) {
        // A swipe-delete is reported to the presenter as a swipe, not as a delete.
        presenter.notifyDialogProfileSwipe(dialog);
    }

    @Override
    public void onRefreshRequested() {
        // Pull-to-refresh asks for actual data through the scroll path, not the update path.
        presenter.notifyScrollActualRequested();
    }

    @Override
    public void onDialogSelected(Dialog dialog) {
        // Only handled while dialogs are opened on selection
        switch (presenter.getSelectionMode()) {
            case OPEN:
                presenter.notifyDialogSelected(dialog);
                break;
        }
    }

    @Override
    public void onDialogSelectedWithInfo(Dialog dialog, ProfilesSimpleInfo info) {
        // Any mode other than OPEN or CHOOSE ignores the selection.
        switch (presenter.getSelectionMode()) {
            case OPEN:
                presenter.notifyDialogProfileSelected(dialog, info);
                break;
            case CHOOSE:
                presenter.notifyDialogProfileSelectedOnChoose(dialog, info);
                break;
        }
    }

    @Override
    public void onDialogMuteToggled(final Dialog dialog, final boolean canSendToMe) {
        presenter.notifyDialogProfileMarkedCanSendToMe(dialog, canSendToMe);
    }

    @Override
    public void onLoadHistory() {
        presenter.notifyHistoryReady();
    }

    @Override
    public void onCustomEvent(@Nullable Object custom) {
        // Custom events only trigger a load of older history if the presenter finds it needed.
        presenter.requestHistoryBeforeIfNeeded(custom);
    }
}
