/*
 * execute asks the engine for the given ids from the network, waiting for a connection, and routes
 * the answer to the task's result or error. Both onSuccess and onFailure clear state.pendingReset,
 * so the flag is cleared however the request ends, except on cancel. Only success applies the
 * profiles and redraws, and onCancel disposes the request.
 */
package com.vk.im.ui.components.dialogs_list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.commands.etc.ProfilesGetCmd;
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs;
import com.vk.im.engine.models.ProfilesIds;
import com.vk.im.engine.models.ProfilesInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import io.reactivex.disposables.Disposable;

/**
 * Loads the missing or expired profiles of the list's dialogs from the server.
 */
class TaskInvalidateEntityViaNetwork extends UiQueueTask<ProfilesInfo> {

    @NonNull
    private final DialogsListPresenter presenter;
    @NonNull
    private final ProfilesIds ids;
    @Nullable
    private Disposable disposable;

    TaskInvalidateEntityViaNetwork(@NonNull DialogsListPresenter presenter, @NonNull ProfilesIds ids) {
        this.presenter = presenter;
        this.ids = ids;
    }

    @Override
    protected void execute() {
        final ProfilesInfoGetArgs.Builder builder = new ProfilesInfoGetArgs.Builder();
        builder.setIds(ids);
        builder.setSource(Source.NETWORK);
        builder.setAwaitNetwork(true);
        builder.setChangerTag(presenter.getLogTag());
        disposable = presenter.getImEngine().executeSingle(this, new ProfilesGetCmd(builder.build()))
                .subscribe(this::setResult, this::setResultError);
    }

    @Override
    protected void onSuccess(ProfilesInfo profiles) {
        final State state = presenter.getState();
        state.pendingReset = false;
        state.profilesInfo.updateFrom(profiles);
        presenter.updateView();
    }

    @Override
    protected void onFailure(Throwable throwable) {
        // A failure leaves the profiles as they were and shows nothing in the view.
        presenter.getState().pendingReset = false;
    }

    @Override
    protected void onCancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
