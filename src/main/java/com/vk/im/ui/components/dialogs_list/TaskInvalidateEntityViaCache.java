/*
 * The Builder collects the presenter, profile ids and flag, and build hands them to the task.
 * execute asks the engine for those profiles from the cache only, with the presenter's log tag as
 * changer tag, and routes the answer to setResult or setResultError. onSuccess applies the
 * profiles to the state, redraws and, with the flag set, calls refreshIfNeeded; onCancel disposes
 * the request.
 */
package com.vk.im.ui.components.dialogs_list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.commands.etc.ProfilesGetCmd;
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs;
import com.vk.im.engine.models.ProfilesIds;
import com.vk.im.engine.models.ProfilesInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import io.reactivex.disposables.Disposable;

/**
 * Reads the given profiles from the cache into the list's state; with the flag set it then checks
 * whether anything still has to come from the server.
 */
class TaskInvalidateEntityViaCache extends UiQueueTask<ProfilesInfo> {

    @NonNull
    private final DialogsListPresenter presenter;
    @NonNull
    private final ProfilesIds profileIds;
    /**
     * When true, a successful cache read is followed by presenter.refreshIfNeeded.
     */
    private final boolean flag;
    @Nullable
    private Disposable disposable;

    private TaskInvalidateEntityViaCache(@NonNull Builder builder) {
        this.presenter = builder.presenter;
        this.profileIds = builder.profileIds;
        this.flag = builder.flag;
    }

    @Override
    protected void execute() {
        final ProfilesInfoGetArgs.Builder builder = new ProfilesInfoGetArgs.Builder();
        builder.setIds(profileIds);
        builder.setSource(Source.CACHE);
        builder.setChangerTag(presenter.getLogTag());
        // The subscription is kept so that onCancel can stop it.
        disposable = presenter.getImEngine().executeSingle(this, new ProfilesGetCmd(builder.build()))
                .subscribe(this::setResult, this::setResultError);
    }

    @Override
    protected void onSuccess(ProfilesInfo profiles) {
        // The state is updated before updateView, so the redraw sees the new profiles;
        // refreshIfNeeded comes last and gets this task.
        presenter.getState().profilesInfo.updateFrom(profiles);
        presenter.updateView();
        if (flag) {
            presenter.refreshIfNeeded(this);
        }
    }

    @Override
    protected void onCancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    static class Builder {
        private DialogsListPresenter presenter;
        private IntCollection dialogIds;
        /**
         * Starts as a new ProfilesIds, so it is not null even when setProfileIds is never called.
         */
        private ProfilesIds profileIds = new ProfilesIds();
        /**
         * False unless setFlag(true) is called.
         */
        private boolean flag;

        Builder setPresenter(@NonNull DialogsListPresenter presenter) {
            this.presenter = presenter;
            return this;
        }

        Builder setDialogIds(@NonNull IntCollection dialogIds) {
            this.dialogIds = dialogIds;
            return this;
        }

        Builder setProfileIds(@NonNull ProfilesIds profileIds) {
            this.profileIds = profileIds;
            return this;
        }

        Builder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        TaskInvalidateEntityViaCache build() {
            return new TaskInvalidateEntityViaCache(this);
        }
    }
}
