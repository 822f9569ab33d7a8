/*
 * Drives a dialogs list view controller from engine data, keeping everything it knows in one
 * shared State that queued tasks read through getState(). startObserving resets the three task
 * queues and the state, then loads the first page with LoadInitCmd. It also subscribes to engine
 * events and stories changes; stopObserving undoes all of this in reverse order. Cache reads run
 * on taskExecutor, network page and entity loads on eventExecutor, and clear/leave/return actions
 * on networkExecutor. The flags updating, pendingReset and profilesLoaded in State act as locks,
 * so at most one network load or one page load is queued at a time. Each change ends by redrawing
 * the whole list with state.buildDialogsList().
 */
package com.vk.im.ui.components.dialogs_list;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.vk.bridges.StoriesBridge;
import com.vk.bridges.StoriesChangeListener;
import com.vk.core.extensions.SparseArrayExtensions;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsNotificationChangeViaBgCmd;
import com.vk.im.engine.commands.etc.ProfilesGetCmd;
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs;
import com.vk.im.engine.commands.groups.GroupsCanSendToMeChangeCmd;
import com.vk.im.engine.commands.messages.MsgMarkAsReadViaBgCmd;
import com.vk.im.engine.models.EntityIntMap;
import com.vk.im.engine.models.EntityValue;
import com.vk.im.engine.utils.ImDialogsUtils;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.PeerType;
import com.vk.im.engine.models.ProfilesInfo;
import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.typing.MsgComposing;
import com.vk.im.engine.reporters.DialogsFilterChangeSource;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.engine.utils.collection.IntCollectionUtils;
import com.vk.im.log.ImLogger;
import com.vk.im.log.ImLoggerFactory;
import com.vk.im.ui.ImUiPrefs;
import com.vk.im.ui.bridges.ImBridge;
import com.vk.im.ui.components.common.DialogActionsHelper;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc;
import com.vk.im.ui.q.BasePresenter;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTaskExecutor;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Presenter for a list of dialogs
 *
 * @see DialogsListVc
 */
@UiThread
public class DialogsListPresenter extends BasePresenter<DialogsListVc> {

    @NonNull
    private static final ImLogger logger = ImLoggerFactory.getLogger(DialogsListPresenter.class);

    /**
     * Passed as the changer tag to LoadInitCmd and ProfilesGetCmd, and handed to tasks through
     * getLogTag().
     */
    @NonNull
    private static final Object logTag = DialogsListPresenter.class.getSimpleName();

    @NonNull
    private final Context context;

    @NonNull
    private final ImEngine imEngine;

    @NonNull
    private final ImBridge imBridge;

    @NonNull
    private final StoriesBridge storiesBridge;

    @NonNull
    private final SelectionMode selectionMode;

    /**
     * Holds the LoadInitCmd and profile request subscriptions; stopObserving clears it, so results
     * from a stopped session are dropped instead of applied.
     */
    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Read once from the engine config; used as the page size for both cache and network paging.
     */
    private final int pageSize;

    /**
     * Survives stop/start; it is copied into state.filter on every startObserving and setFilter.
     */
    @NonNull
    private DialogsFilter filter = DialogsFilter.MAIN;

    /**
     * Null while unsubscribed; subscribeEvents only subscribes when this is null or disposed, so
     * calling it twice does not double-deliver events.
     */
    @Nullable
    private Disposable eventDisposable;

    @NonNull
    private final OnViewControllerCallbackImpl vcCallback;

    /**
     * Queue for cache-based tasks; like the other two queues it is replaced, not reused, whenever
     * observing starts or stops.
     */
    @NonNull
    private UiQueueTaskExecutor taskExecutor = new UiQueueTaskExecutor();

    /**
     * Queue for network loads of history, older pages and entities.
     */
    @NonNull
    private UiQueueTaskExecutor eventExecutor = new UiQueueTaskExecutor();

    /**
     * Очередь задач получения данных с сервера
     */
    @NonNull
    private UiQueueTaskExecutor networkExecutor = new UiQueueTaskExecutor();

    /**
     * Shared with the queued tasks; its updating flag stays true from reloadDialogs until
     * applyInitResult, and most event handlers return early while it is set.
     */
    @NonNull
    private final State state;

    /**
     * Optional host listener; every notify method checks it for null.
     */
    private DialogsListCallback callback;

    /**
     * Registered only between startObserving and stopObserving.
     */
    private final StoriesChangeListener storiesListener = new StoriesChangeListener() {

        @Override
        public void onStoriesChanged() {
            // While the first page is loading the list would be replaced anyway, so stories
            // changes are ignored.
            if (state.updating) {
                return;
            }

            final DialogsListVc vc = getVc();
            if (vc != null) {
                vc.showDialogs(this, state.buildDialogsList());
            }

            refreshIfNeeded(this);
        }
    };

    /**
     * Throws on a null config; nothing is loaded here, only in startObserving.
     */
    public DialogsListPresenter(@Nullable DialogsListConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }

        this.context = config.getContext();
        this.imEngine = config.getImEngine();
        this.imBridge = config.getImBridge();
        this.storiesBridge = config.getStoriesBridge();
        this.selectionMode = config.getSelectionMode();
        this.pageSize = imEngine.getConfig().getDialogsPageSize();
        this.eventDisposable = null;
        this.vcCallback = new OnViewControllerCallbackImpl(this);
        // State keeps its own copy of the selection mode.
        this.state = new State(imBridge, storiesBridge);
        this.state.selectionMode = selectionMode;
        this.callback = null;
    }

    private void cancelUiTasks() {
        taskExecutor.cancelAll();
    }

    private boolean isObserving() {
        return state.active;
    }

    /**
     * Cancels all pending work, resets the load flags and shows loading, then asks the engine for
     * the first page. On success applyInitResult fills the state; on failure the error goes to the
     * view. If the engine is not initialized no command is sent and updating stays true, so the
     * view keeps showing loading.
     */
    private void reloadDialogs() {
        cancelClearAndLeaveTasks();
        cancelClearTasks();
        cancelReturnTasks();
        cancelUiTasks();
        clearUiTasks();
        cancelNetworkTasks();

        this.state.clearCaches();
        this.state.clearComposing();
        // updating = true makes applyDialogMap, applyProfiles, updateFlag, updateCount and the
        // paging methods do nothing until the first page arrives.
        this.state.updating = true;
        this.state.headerVisible = false;
        this.state.profilesLoaded = false;
        this.state.pendingReset = false;

        // refreshView dereferences the view without a null check, so it is only called with a view
        // attached.
        if (hasVc()) {
            refreshView();
        }

        if (imEngine.isInitialized()) {
            final int limit = imEngine.getConfig().getDialogsInitLimit();
            final LoadInitCmd cmd = new LoadInitCmd(filter, limit, logTag);
            // The subscription goes into disposables so stopObserving cancels a load that is still
            // pending.
            disposables.add(imEngine.submit(this, cmd, 80L, new Consumer<LoadInitCmd.LoadInitResult>() {
                @Override
                public void accept(LoadInitCmd.LoadInitResult result) {
                    applyInitResult(result);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    final DialogsListVc view = getVc();
                    if (view != null) {
                        view.showError(throwable);
                    }
                }
            }));
        }
    }

    /**
     * Requires an attached view. It shows the loading state while the first page is pending,
     * otherwise the full list.
     */
    private void refreshView() {
        final DialogsListVc vc = getVc();
        if (state.updating) {
            vc.showLoading();
        } else {
            vc.showDialogs("First setup", state.buildDialogsList());
        }
    }

    /**
     * The old queue is shut down rather than cleared, so tasks already queued on it never deliver
     * into the new session.
     */
    private void resetEventExecutor() {
        eventExecutor.shutdown();
        eventExecutor = new UiQueueTaskExecutor();
    }

    private void resetNetworkExecutor() {
        networkExecutor.shutdown();
        networkExecutor = new UiQueueTaskExecutor();
    }

    private void resetTaskExecutor() {
        taskExecutor.shutdown();
        taskExecutor = new UiQueueTaskExecutor();
    }

    /**
     * Throws if already observing. If the engine is not initialized it returns before setting
     * state.active, so isObserving() stays false and the clear, leave and return actions remain
     * no-ops.
     */
    private void startObserving() {
        if (isObserving()) {
            throw new IllegalStateException("Already observing");
        }

        if (!imEngine.isInitialized()) {
            return;
        }

        // The old executors are shut down: a task queued while not observing (onStart's re-read
        // from the cache) must not deliver into the list this start loads anew (it hid the error
        // of a failed first load).
        resetTaskExecutor();
        resetEventExecutor();
        resetNetworkExecutor();

        // State is reset before the filter and active flag are set, because the reset would
        // otherwise wipe them.
        state.reset();
        state.filter = filter;
        state.active = true;

        // The refresh indicator, not the paging spinner, is shown while the first page loads.
        notifyLoading(false);
        notifyRefreshing(true);
        reloadDialogs();
        subscribeEvents();
        // Added last and removed first in stopObserving, so stories callbacks only arrive while
        // the state is live.
        storiesBridge.addListener(storiesListener);
    }

    private void subscribeEvents() {
        // Events are delivered on the main thread to EventConsumer, which calls back into this
        // presenter.
        if (eventDisposable == null || eventDisposable.isDisposed()) {
            eventDisposable = imEngine.observeEvents()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EventConsumer(this));
        }
    }

    /**
     * Reverses startObserving. It removes listeners, cancels the clear/leave/return actions,
     * replaces all queues, drops pending subscriptions and resets the state, then redraws from
     * that reset state.
     */
    private void stopObserving() {
        storiesBridge.removeListener(storiesListener);
        unsubscribeEvents();
        cancelClearAndLeaveTasks();
        cancelClearTasks();
        cancelReturnTasks();
        resetTaskExecutor();
        resetEventExecutor();
        resetNetworkExecutor();
        disposables.clear();
        state.reset();

        notifyLoading(false);
        notifyRefreshing(true);

        if (hasVc()) {
            refreshView();
        }
    }

    private void unsubscribeEvents() {
        // Setting the field to null lets a later subscribeEvents subscribe again.
        if (eventDisposable == null) {
            return;
        }
        eventDisposable.dispose();
        eventDisposable = null;
    }

    // Load/merge updates
    private void applyInitResult(@NonNull LoadInitCmd.LoadInitResult result) {
        final State state = getState();
        final DialogsListVc vc = getVc();

        state.consume(result.member);
        state.history.mergeHistory(result.history);
        state.profilesInfo.mergeFrom(result.profilesInfo);
        // Clearing before putAll drops entries for dialogs that are missing from the new result.
        state.getComposing().clear();
        state.getComposing().putAll(result.composingByDialog);
        state.getFormattedTexts().clear();
        SparseArrayExtensions.putAll(state.getFormattedTexts(), result.bodies);
        state.setUnreadFlags(result.containsSending);
        state.setPinnedFlags(result.containsFailed);
        state.setCounter(result.requestsCount);
        state.setFlagState(result.businessNotifyEnabled);
        state.setUnreadCount(result.businessNotifyCount);
        // From here on the event handlers and paging methods act again; paging and network locks
        // are released as well.
        state.updating = false;
        state.headerVisible = true;
        state.profilesLoaded = false;
        state.pendingReset = false;

        if (vc != null) {
            vc.showDialogs(this, state.buildDialogsList());
        }

        // Starts any network load the fresh state still needs.
        refreshIfNeeded(this);
    }

    private void enqueueTask(@NonNull UiQueueTask<?> task) {
        // The task is queued with a null origin.
        taskExecutor.submit(null, task);
    }

    private void logError(@NonNull Throwable throwable) {
        logger.error(throwable);
    }

    /**
     * Merges fresh profiles into the state and redraws; called from loadMemberProfile on the main
     * thread.
     */
    private void updateProfiles(@NonNull ProfilesInfo profilesInfo) {
        state.profilesInfo.updateFrom(profilesInfo);
        updateView();
    }

    void notifyDialogProfileUpdated(@NonNull Dialog dialog, @NonNull ProfilesSimpleInfo profilesInfo) {
        if (callback != null) {
            callback.onDialogOpened(dialog, profilesInfo);
        }
    }

    private void enqueueTaskFor(@Nullable Object origin, @NonNull UiQueueTask<?> task) {
        taskExecutor.submit(origin, task);
    }

    void enqueueEventTask(@Nullable Object origin, @NonNull UiQueueTask<?> task) {
        eventExecutor.submit(origin, task);
    }

    void notifyRefreshing(boolean isRefreshing) {
        if (callback != null) {
            callback.setRefreshing(isRefreshing);
        }
    }

    void notifyLoading(boolean isLoading) {
        if (callback != null) {
            callback.setLoading(isLoading);
        }
    }

    /**
     * Re-reads the result's profile ids and flag from the cache with an empty dialog id list. The
     * result's payload becomes the task origin.
     */
    void invalidateEntityViaCache(@NonNull State.LoadResult result) {
        final TaskInvalidateEntityViaCache.Builder builder = new TaskInvalidateEntityViaCache.Builder();
        builder.setPresenter(this);
        builder.setDialogIds(IntCollectionUtils.getEmptyIntList());
        builder.setProfileIds(result.getProfileIds());
        builder.setFlag(result.getFlag());
        final TaskInvalidateEntityViaCache task = builder.build();
        enqueueTaskFor(result.getPayload(), task);
    }

    void updateFlag(@Nullable Object origin, @NonNull EntityValue<Boolean> flag) {
        // Ignored while the first page is loading. The state is updated before refreshIfNeeded so
        // any load it triggers sees the new flag.
        if (!state.updating) {
            state.setFlagState(flag);
            refreshIfNeeded(origin);

            final DialogsListVc vc = getVc();
            if (vc != null) {
                vc.showDialogs(this, state.buildDialogsList());
            }
        }
    }

    /**
     * Check if something wrong and try to load data from network
     */
    public void refreshIfNeeded(@Nullable Object origin) {
        // The refresh indicator tracks whether the history is empty, unless the list is already
        // known to be empty and complete.
        if (!state.isEmptyComplete()) {
            notifyRefreshing(state.history.isEmpty());
        }

        // A network load is already in flight, so nothing more is queued now.
        if (state.pendingReset) {
            return;
        }

        // Update if need
        if (state.hasPendingLoad()) {
            // Both loads set pendingReset. For example, with a pending history load and known
            // profiles, loadHistoryViaNetwork sets pendingReset = true, so checkEntityState right
            // after does nothing.
            loadHistoryViaNetwork(origin);
        }

        if (state.hasProfiles()) {
            checkEntityState(origin);
        }

        // An empty and complete list triggers a full reload through reloadDialogs.
        if (state.isEmptyComplete()) {
            reloadDialogs();
        }
    }

    /**
     * profilesLoaded is the paging lock. It is set before queueing, so repeated scroll calls queue
     * only one cache page until something clears it again.
     */
    void loadMoreViaCache(@Nullable Object origin, Weight lastId) {
        if (!state.profilesLoaded) {
            state.profilesLoaded = true;
            enqueueTaskFor(origin, new TaskLoadMoreViaCache(this, lastId, getPageSize()));
        }
    }

    void updateCount(@Nullable Object origin, int value) {
        // Ignored while the first page is loading; the count is wrapped in an EntityValue with
        // false as its second argument.
        if (!state.updating) {
            state.setUnreadCount(new EntityValue<>(value, false));

            final DialogsListVc vc = getVc();
            if (vc != null) {
                vc.showDialogs(this, state.buildDialogsList());
            }
        }
    }

    /**
     * Opens stories only when the bridge reports stories for this dialog id under the "im_dialogs"
     * key.
     */
    void showStory(@NonNull View ownerView, @NonNull Dialog dialog) {
        if (storiesBridge.hasStories(dialog.getId(), "im_dialogs")) {
            storiesBridge.openStories(context, ownerView, dialog.getId(), "im_dialogs");
        }
    }

    void applyDialogMap(@NonNull EntityIntMap<Dialog> items) {
        // Ignored while the first page is loading.
        if (state.updating) {
            return;
        }

        // If no dialog in the history matches the map's absent ids, nothing is applied or redrawn.
        if (state.history.findByIds(items.getAbsentIds()).isEmpty()) {
            return;
        }

        state.applyDialogs(items);
        // Re-applying the filter after the merge removes dialogs that no longer match it.
        state.history.applyFilter(filter);

        final DialogsListVc vc = getVc();
        if (vc != null) {
            vc.showDialogs(this, state.buildDialogsList());
        }

        refreshIfNeeded(this);
    }

    /**
     * Asks for the member's actual profile and waits for the network. The result is merged through
     * updateProfiles on the main thread, and errors are only logged. The subscription is in
     * disposables, so stopObserving cancels it.
     */
    void loadMemberProfile(@NonNull Member member) {
        final ProfilesInfoGetArgs.Builder builder = new ProfilesInfoGetArgs.Builder();
        builder.setMember(member);
        builder.setSource(Source.ACTUAL);
        builder.setAwaitNetwork(true);
        builder.setChangerTag(logTag);
        final ProfilesGetCmd cmd = new ProfilesGetCmd(builder.build());
        final Disposable disposable = imEngine.submitSingle(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProfilesInfo>() {
                    @Override
                    public void accept(ProfilesInfo profilesInfo) throws Exception {
                        updateProfiles(profilesInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logError(throwable);
                    }
                });
        disposables.add(disposable);
    }

    void invalidateHistoryViaCache(@Nullable Object origin, Weight lastId, int weight, boolean hasHistoryBefore) {
        // Queues a cache re-read of history around lastId; weight and hasHistoryBefore go to the
        // task unchanged.
        enqueueTaskFor(origin, new TaskInvalidateHistoryViaCache(this, lastId, weight, hasHistoryBefore));
    }

    void applyProfiles(@NonNull ProfilesInfo profiles) {
        // Profiles are ignored while loading, or when none of them overlap the profiles already in
        // the state.
        if (state.updating) {
            return;
        }

        if (state.profilesInfo.intersect(profiles).isEmpty()) {
            return;
        }

        // refreshIfNeeded runs before the redraw, so a network load it queues is under way while
        // the list is shown.
        refreshIfNeeded(this);
        final DialogsListVc vc = getVc();
        if (vc != null) {
            vc.showDialogs(this, state.buildDialogsList());
        }
    }

    void checkEntityState(@Nullable Object origin) {
        // Same guards as invalidateEntityViaNetwork; origin is stored on the result so it becomes
        // the queued task's origin.
        if (!state.updating && !state.pendingReset && state.hasProfiles()) {
            final State.LoadResult result = state.getLoadResult();
            result.setPayload(origin);
            invalidateEntityViaNetwork(result);
        }
    }

    void checkLatestMessages(@Nullable Object origin, @NonNull IntCollection comsumed) {
        // Stops at the first consumed id with a cached latest message and queues one full re-read.
        // For example, with ids [5, 9] and a latest message only for 9, invalidateAll runs once,
        // on the second step.
        for (int i = 0; i < comsumed.size(); i++) {
            final int dialogId = comsumed.get(i);
            if (state.history.latestMsg.get(dialogId) != null) {
                invalidateAll(origin);
                return;
            }
        }
    }

    // Restore (changes from UI)
    void notifyDialogRemoved(@NonNull Dialog dialog) {
        // Requires an attached view, since getVc() is dereferenced directly.
        getVc().dismissMenu();

        if (callback != null) {
            callback.onDialogClick(dialog);
        }
    }

    void notifyListEmpty() {
        if (callback != null) {
            callback.onRetry();
        }
    }

    void notifyReady() {
        if (callback != null) {
            callback.onListEmpty();
        }
    }

    void clearDialog(@NonNull Dialog dialog) {
        // Only acts while observing, so a stopped presenter does not start network actions.
        if (!isObserving()) {
            return;
        }

        final DialogsListVc vc = getVc();
        if (vc != null) {
            // The view is told first, so it can show progress before the network task runs.
            vc.onDialogClearStarted(dialog);
        }

        final int peerId = dialog.getId();
        // Queued with the presenter as origin; stopObserving and reloadDialogs cancel it.
        networkExecutor.submit(this, new TaskClearDialogViaNetwork(DialogsListPresenter.this, peerId));
    }

    void notifyDialogProfile(@NonNull Dialog dialog, @NonNull ProfilesSimpleInfo profiles) {
        if (callback != null) {
            callback.onDialogMenuOpened(dialog, profiles);
        }
    }

    void changeNotifications(@NonNull Dialog dialog, boolean enabled) {
        // Requires an attached view, like the other menu actions.
        getVc().dismissMenu();

        final DialogsNotificationChangeViaBgCmd.Builder builder = new DialogsNotificationChangeViaBgCmd.Builder();
        builder.setDialogId(dialog.getId());
        builder.setNotifications(enabled, -1L);
        // The dialog's current sound setting is kept; only the enabled flag changes.
        builder.setUseSound(dialog.notificationsIsUseSound);
        final DialogsNotificationChangeViaBgCmd cmd = builder.build();
        imEngine.execute(cmd);
    }

    public void setFilter(DialogsFilter filter) {
        // Only a real change does anything. While active the list is re-read from the cache with
        // silent = true. Otherwise the new filter takes effect at the next startObserving.
        // switchFilter, by contrast, restarts fully.
        if (this.filter != filter) {
            this.filter = filter;
            state.filter = this.filter;
            if (state.active) {
                invalidateAllViaCache(this, true);
            }
        }
    }

    void notifyFilterChanged(DialogsFilter filter, DialogsFilterChangeSource source) {
        if (callback != null) {
            callback.onFilterChanged(filter, source);
        }
    }

    public void setCallback(@Nullable DialogsListCallback callback) {
        this.callback = callback;
    }

    /**
     * Запрашивает обновление состояния всех диалогов
     */
    void invalidateAllViaCache(@Nullable Object origin, boolean silent) {
        enqueueTaskFor(origin, new TaskInvalidateAllViaCache(this, silent, true));
    }

    void invalidateComposingBegin(int dialogId, @NonNull MsgComposing item) {
        // Uses this presenter as origin, while invalidateComposingEnd queues with a null origin.
        enqueueTaskFor(this, new TaskInvalidateComposingBeginViaEvent(this, dialogId, item));
    }

    void cancelClearTasks() {
        networkExecutor.cancel(TaskClearAndLeaveDialogViaNetwork.class);
    }

    void cancelClearAndLeaveTasks() {
        networkExecutor.cancel(TaskClearAndLeaveDialogViaNetwork.class);
    }

    void cancelReturnTasks() {
        networkExecutor.cancel(TaskReturnToDialogViaNetwork.class);
    }

    void cancelNetworkTasks() {
        // Cancels every queued clear, leave and return action.
        networkExecutor.cancelAll();
    }

    private void clearUiTasks() {
        taskExecutor.cancelAll();
    }

    /**
     * Запрашивает обновление состояния всех диалогов
     */
    void invalidateAll(@Nullable Object origin) {
        // Same task as invalidateAllViaCache, but with both of its boolean arguments false.
        enqueueTaskFor(origin, new TaskInvalidateAllViaCache(this, false, false));
    }

    void invalidateComposingEnd(int dialogId, @NonNull MsgComposing composing) {
        enqueueTask(new TaskInvalidateComposingEndFromEvent(this, dialogId, composing));
    }

    /**
     * Пометить прочитанным
     *
     * @param dialog диалог
     */
    void markAsRead(@NonNull Dialog dialog) {
        // Marks read up to the dialog's last message id; the command runs in the engine's
        // background path.
        final MsgMarkAsReadViaBgCmd cmd = new MsgMarkAsReadViaBgCmd(dialog.getId(), dialog.getLastMsgId(), null);
        imEngine.execute(cmd);
    }

    void changeCanSendToMe(@NonNull Dialog dialog, boolean enabled) {
        // Requires an attached view. For dialogs that are not groups only the menu is dismissed.
        getVc().dismissMenu();

        if (dialog.isPeerType(PeerType.GROUP)) {
            // The dialog id is converted to the group's member id for the command.
            final GroupsCanSendToMeChangeCmd cmd = new GroupsCanSendToMeChangeCmd(ImDialogsUtils.dialogIdToMemberId(dialog.getId()), enabled);
            imEngine.execute(cmd);
        }
    }

    /**
     * Подгрузка предыдущей истории из кеша или с сервера
     */
    void loadHistoryBefore(@Nullable Object origin) {
        // Older history is only loaded after the first page, with no page load in flight, and only
        // while the history reports more before it.
        final boolean canLoad = !state.updating && !state.profilesLoaded && state.history.hasHistoryBefore;
        if (!canLoad) {
            return;
        }
        // The cache is preferred. The network is used only when nothing is cached and no network
        // load is in flight. With nothing cached and pendingReset = true, neither branch runs.
        final boolean hasHistoryBeforeCached = state.history.hasHistoryBeforeCached;
        final boolean canLoadFromNetwork = !state.pendingReset && !hasHistoryBeforeCached;
        if (hasHistoryBeforeCached) {
            // Cache paging continues from the last weight, network paging from the last read
            // weight.
            loadMoreViaCache(origin, state.getLastWeight());
        } else if (canLoadFromNetwork) {
            loadMoreViaNetwork(origin, state.getLastReadWeight());
        }
    }

    private void loadMoreViaNetwork(@Nullable Object origin, Weight lastId) {
        // Sets both the paging lock and the network lock, so neither a cache page nor another
        // network load can be queued until they are released.
        if (!state.updating && !state.pendingReset) {
            state.profilesLoaded = true;
            state.pendingReset = true;
            enqueueEventTask(origin, new TaskLoadMoreViaNetwork(DialogsListPresenter.this, lastId, getPageSize()));
        }
    }

    public void setOnlyUnread(boolean onlyUnread) {
        // The flag is stored through State.isReady/setReady; while active the list is re-read from
        // the cache without the silent option.
        if (state.isReady() != onlyUnread) {
            state.setReady(onlyUnread);
            if (state.active) {
                invalidateAllViaCache(this, false);
            }
        }
    }

    public void setOptionEnabled(boolean enabled) {
        // Same pattern as setOnlyUnread, for state.counterEnabled.
        if (state.counterEnabled != enabled) {
            state.counterEnabled = enabled;
            if (state.active) {
                invalidateAllViaCache(this, false);
            }
        }
    }

    void maybeShowHint(boolean isLoadNext) {
        // The tip appears only for the first page, with the header visible and a counter of zero,
        // and only if the preference says it was never shown.
        if (!isLoadNext && state.isHeaderVisible() && state.getCounterValue() == 0) {
            if (!ImUiPrefs.pullFromTipShown.get()) {
                final DialogsListVc view = getVc();
                if (view != null) {
                    view.showPullToRefreshTip();
                    // The preference is set only when a view actually showed the tip, so an absent
                    // view does not use up the single showing.
                    ImUiPrefs.pullFromTipShown.set(true);
                }
            }
        }
    }

    void loadHistoryViaNetwork(@Nullable Object origin) {
        // Besides the usual guards, a network history load must actually be pending in the state.
        if (!state.updating && !state.pendingReset && state.hasPendingLoad()) {
            state.pendingReset = true;
            // pendingReset and complete are set before queueing, so a refreshIfNeeded that runs
            // before the task finishes returns early.
            state.complete = true;
            notifyLoading(true);
            // The load arguments are built from the current state with the configured page size.
            enqueueEventTask(origin, new TaskInvalidateHistoryViaNetwork(DialogsListPresenter.this, state.buildLoadArgs(getPageSize())));
        }
    }

    void invalidateEntityViaNetwork(@NonNull State.LoadResult result) {
        // Locks the network slot the same way as loadHistoryViaNetwork and queues a refresh of the
        // result's profile ids.
        if (!state.updating && !state.pendingReset && state.hasProfiles()) {
            state.pendingReset = true;
            final TaskInvalidateEntityViaNetwork task = new TaskInvalidateEntityViaNetwork(this, result.getProfileIds());
            enqueueEventTask(result.getPayload(), task);
        }
    }

    void notifyFilterSelected(DialogsFilter filter) {
        if (callback != null) {
            callback.onFilterSelected(filter);
        }
    }

    public void refreshVisibleItems() {
        // Does nothing without an attached view.
        if (!hasVc()) {
            return;
        }

        getVc().refreshVisibleItems();
    }

    void showDialogActions(@NonNull Dialog dialog) {
        // Actions are computed from the dialog and the state's profiles; requires an attached
        // view.
        final List items = DialogActionsHelper.INSTANCE.getActions(dialog, state.profilesInfo.toSimpleInfo());
        getVc().showDialogActions(dialog, items);
    }

    void clearAndLeaveDialog(@NonNull Dialog dialog, boolean isChat) {
        // Same flow as clearDialog, with the chat flag passed to the task.
        if (!isObserving()) {
            return;
        }

        final DialogsListVc vc = getVc();
        if (vc != null) {
            vc.onDialogLeaveStarted(dialog);
        }

        final int dialogId = dialog.getId();
        networkExecutor.submit(DialogsListPresenter.this, new TaskClearAndLeaveDialogViaNetwork(DialogsListPresenter.this, isChat, dialogId));
    }

    public void switchFilter(DialogsFilter filter) {
        // Unlike setFilter, this stops and starts again even when the filter is unchanged. It also
        // starts observing when the presenter was stopped. If the engine is not initialized,
        // startObserving returns early with the new filter already stored.
        if (isObserving()) {
            stopObserving();
        }
        this.filter = filter;
        startObserving();
    }

    void returnToDialog(@NonNull Dialog dialog) {
        // Same flow as clearDialog.
        if (!isObserving()) {
            return;
        }

        final DialogsListVc vc = getVc();
        if (vc != null) {
            vc.onDialogReturnStarted(dialog);
        }

        final int dialogId = dialog.getId();
        networkExecutor.submit(DialogsListPresenter.this, new TaskReturnToDialogViaNetwork(DialogsListPresenter.this, dialogId));
    }

    public void updateView() {
        // Unlike refreshView, this checks for a missing view, so tasks may call it at any time.
        final DialogsListVc vc = getVc();
        if (vc == null) {
            return;
        }

        vc.showDialogs(this, state.buildDialogsList());
    }

    @Override
    protected void onAttachView(@NonNull DialogsListVc vc) {
        super.onAttachView(vc);
        // The controller callback is set before drawing, so a freshly attached view shows either
        // loading or the current list.
        vc.setCallback(vcCallback);

        refreshView();
    }

    @Override
    protected void onDetachView(@NonNull DialogsListVc vc) {
        super.onDetachView(vc);
        // Clearing the callback stops a detached view from calling back into the presenter.
        vc.setCallback(null);
    }

    @NonNull
    public DialogsFilter getFilter() {
        return filter;
    }

    @Override
    protected void onPause() {
        // Pausing stops observing entirely, cancelling queued work and resetting the state.
        super.onPause();
        if (isObserving()) {
            stopObserving();
        }
    }

    /**
     * A queued task is done: the list is drawn again from the state it left.
     */
    void finishTask(@NonNull UiQueueTask<?> task) {
        updateView();
    }

    @NonNull
    ImEngine getImEngine() {
        return imEngine;
    }

    @NonNull
    State getState() {
        return state;
    }

    int getPageSize() {
        return pageSize;
    }

    @NonNull
    Object getLogTag() {
        return logTag;
    }

    @NonNull
    SelectionMode getSelectionMode() {
        return selectionMode;
    }

    @Override
    protected void onStop() {
        // Only the event subscription is dropped; the state and queued tasks stay.
        unsubscribeEvents();
    }

    @Override
    protected void onStart() {
        // Subscribing again is harmless if still subscribed, because subscribeEvents checks the
        // current subscription.
        subscribeEvents();
        // While the first page is pending, the cache re-read is skipped, since applyInitResult
        // will fill the list.
        if (!state.updating) {
            enqueueTaskFor(this, new TaskInvalidateAllViaCache(this, false, false));
        }
    }

    void restart() {
        // Does nothing while not observing. Otherwise it runs a full stop and start, which reloads
        // the first page from scratch.
        if (isObserving()) {
            stopObserving();
            startObserving();
        }
    }
}
