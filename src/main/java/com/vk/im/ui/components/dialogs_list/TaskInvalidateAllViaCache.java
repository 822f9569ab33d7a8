/*
 * Reloads the dialogs list from cache only and folds the result into the presenter's state.
 * execute reads the filter and a page count on the calling thread. loadData then runs a chain of
 * cache engine commands on the background executor and packs the results into InvalidateData.
 * onSuccess merges history and profiles, replaces the composing and formatted-text maps, stores
 * flags and counters, redraws the list if a view is attached, optionally re-announces the current
 * filter, and finishes the task. Failure only logs and shows the error. Cancelling interrupts the
 * background future.
 */
package com.vk.im.ui.components.dialogs_list;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.core.extensions.SparseArrayExtensions;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.i.g.ComposingGetAllCmd;
import com.vk.im.engine.commands.dialogs.DialogsCountGetCmd;
import com.vk.im.engine.commands.dialogs.DialogsFilterEnabledCmd;
import com.vk.im.engine.commands.dialogs.DialogsHistoryExtGetCmd;
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetArgs;
import com.vk.im.engine.commands.etc.ContainsRecentlyFailedMsgCmd;
import com.vk.im.engine.commands.etc.ContainsSendingMsgCmd;
import com.vk.im.engine.models.EntityValue;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.ProfilesInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.engine.models.dialogs.DialogsHistoryExt;
import com.vk.im.engine.models.typing.MsgComposing;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.log.ImLogger;
import com.vk.im.log.ImLoggerFactory;
import com.vk.im.ui.components.common.ImExecutors;
import com.vk.im.ui.components.dialogs_list.formatters.MsgBodiesFormatter;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

class TaskInvalidateAllViaCache extends UiQueueTask<TaskInvalidateAllViaCache.InvalidateData> {
    private static final ImLogger logger = ImLoggerFactory.getLogger(TaskInvalidateAllViaCache.class);

    @NonNull
    private final DialogsListPresenter presenter;
    /**
     * When true, a successful reload also notifies that the current filter is selected.
     */
    private final boolean refresh;
    @Nullable
    private Future<?> future;

    public TaskInvalidateAllViaCache(@NonNull DialogsListPresenter presenter, boolean refresh, boolean silent) {
        this.presenter = presenter;
        this.refresh = refresh;
        this.future = null;
    }

    /**
     * Holds the same set of fields as LoadInitResult and is filled completely by loadData before
     * being returned.
     */
    static class InvalidateData {
        public Member member;
        public DialogsHistory history;
        public ProfilesInfo profilesInfo;
        public SparseArray<CharSequence> bodies;
        public Map<Integer, List<MsgComposing>> composingByDialog;
        public SparseBooleanArray containsFailed;
        public SparseBooleanArray containsSending;
        public EntityValue<Integer> requestsCount;
        public EntityValue<Boolean> businessNotifyEnabled;
        public EntityValue<Integer> businessNotifyCount;
    }

    private InvalidateData loadData(ImEngine engine, DialogsFilter filter, int count) throws Exception {
        final Member member = engine.getCurrentMember();
        // Unlike LoadInitCmd there is no network fallback: an empty cache simply yields an empty
        // page, and no extra value is passed.
        final DialogsHistoryExt ext = engine.submit(this, new DialogsHistoryExtGetCmd(new DialogsHistoryGetArgs(
                Weight.getDefaultEnd(),
                filter,
                count,
                Source.CACHE,
                false,
                null
        )));
        final DialogsHistory history = ext.getHistory();
        final ProfilesInfo profilesInfo = ext.getProfiles();
        // Taken from the cache history so the sending and failed flags cover exactly the reloaded
        // dialogs.
        final IntCollection dialogIds = history.getDialogIds();

        final InvalidateData data = new InvalidateData();
        data.member = member;
        data.history = history;
        data.profilesInfo = profilesInfo;
        data.bodies = MsgBodiesFormatter.INSTANCE.formatLatestMessages(data.history, data.profilesInfo.toSimpleInfo());
        // Raw Map cast, so the key and list types are not checked.
        data.composingByDialog = (Map<Integer, List<MsgComposing>>) (Map) engine.submit(this, new ComposingGetAllCmd());
        data.containsSending = engine.submit(this, new ContainsSendingMsgCmd(dialogIds));
        data.containsFailed = engine.submit(this, new ContainsRecentlyFailedMsgCmd(dialogIds));
        // The counters and the business-notification switch are read from cache, like the history.
        data.requestsCount = engine.submit(this, new DialogsCountGetCmd(DialogsFilter.REQUESTS, Source.CACHE, false));
        data.businessNotifyEnabled = engine.submit(this, new DialogsFilterEnabledCmd(DialogsFilter.BUSINESS_NOTIFY, Source.CACHE, false, null));
        data.businessNotifyCount = engine.submit(this, new DialogsCountGetCmd(DialogsFilter.BUSINESS_NOTIFY, Source.CACHE, false));
        return data;
    }

    @Override
    protected void onSuccess(TaskInvalidateAllViaCache.InvalidateData data) {
        final State state = presenter.getState();
        final DialogsListVc view = presenter.getView();

        state.consume(data.member);
        // History and profiles are merged into what the state already holds, whereas composing and
        // formatted texts are cleared first, so entries for dialogs missing from this load
        // disappear.
        state.history.mergeHistory(data.history);
        state.profilesInfo.mergeFrom(data.profilesInfo);
        state.getComposing().clear();
        state.getComposing().putAll(data.composingByDialog);
        state.getFormattedTexts().clear();
        SparseArrayExtensions.putAll(state.getFormattedTexts(), data.bodies);
        state.setUnreadFlags(data.containsSending);
        state.setPinnedFlags(data.containsFailed);
        state.setCounter(data.requestsCount);
        state.setFlagState(data.businessNotifyEnabled);
        state.setUnreadCount(data.businessNotifyCount);

        // State is updated whether or not a view is attached; only the redraw depends on it.
        if (view != null) {
            view.showDialogs(this, state.buildDialogsList());
        }

        if (refresh) {
            presenter.notifyFilterSelected(presenter.getFilter());
        }

        // Reached only on success; onFailure does not call finishTask.
        presenter.finishTask(this);
    }

    @Override
    protected void onFailure(Throwable throwable) {
        logger.exception(throwable);

        final DialogsListVc view = presenter.getView();
        if (view != null) {
            view.showError(throwable);

        }
    }

    @Override
    protected void onCancel() {
        final Future<?> future = this.future;
        // A cancel before execute has run finds a null future and does nothing.
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    protected void execute() {
        final ImEngine engine = presenter.getImEngine();
        final DialogsFilter filter = presenter.getFilter();
        final int pageSize = presenter.getPageSize();
        // Reloads at least as many dialogs as are already held: 73 loaded with a page size of 30
        // gives 73, while 10 loaded gives 30.
        final int count = Math.max(presenter.getState().history.list.size(), pageSize);
        future =
                ImExecutors
                        .getExecutor()
                        .submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final InvalidateData data =
                                            loadData(engine, filter, count);
                                    // The result or error of the background run is reported
                                    // through setResult and setResultError.
                                    setResult(data);
                                } catch (Exception e) {
                                    setResultError(e);
                                }
                            }
                        });
    }

    @Override
    public boolean isSilent() {
        return false;
    }

    @Override
    public String toString() {
        return "TaskInvalidateAllViaCache{" +
                "} " + super.toString();
    }
}
