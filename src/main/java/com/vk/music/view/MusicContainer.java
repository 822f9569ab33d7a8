/*
 * A ViewAnimator shows one of three inflated children for the data held by a MusicModel: emptyView
 * while a refresh is started, an error view, or a swipe-refreshable list. The list is one
 * MergedAdapter built from eight sections in a fixed order: notification banner, empty
 * placeholder, playlist block, empty-state row, footer row, play/shuffle row, tracks and header
 * row. Each section is shown or hidden by setting its item or its visible flag. While attached to
 * a window, the container listens to the model and rebuilds everything in refreshContent; later
 * model callbacks patch single sections. One TrackClickListener instance handles track clicks,
 * control clicks, pull-to-refresh and end-of-list scrolling.
 */
package com.vk.music.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vk.api.base.ApiUtils;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.common.view.ActionUserNotificationView;
import com.vk.core.extensions.TextViewExt;
import com.vk.core.ui.IdClickListener;
import com.vk.core.ui.TabletUiHelper;
import com.vk.core.util.CollectionUtils;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.core.util.ToastUtils;
import com.vk.dto.common.data.UserNotification;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import com.vk.extensions.ViewExtKt;
import com.vk.lists.MergedAdapter;
import com.vk.music.m.n.PlaylistBlockAdapter;
import com.vk.music.m.m.PlaylistAdapter;
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet;
import com.vk.music.common.Music;
import com.vk.music.common.MusicTrackModel;
import com.vk.music.fragment.EditPlaylistFragment;
import com.vk.music.fragment.PlaylistsFragment;
import com.vk.music.model.MusicModel;
import com.vk.music.playlist.modern.MusicPlaylistFragment;
import com.vk.music.stats.MusicStats;
import com.vk.music.l.ModernMusicTrackModel;
import com.vk.music.ui.common.MusicEmptyPlaceholderHolder;
import com.vk.music.ui.common.MusicPlayShuffleHolder;
import com.vk.music.ui.common.MusicSingleItemAdapter;
import com.vk.music.ui.track.adapters.MusicTrackItemsAdapter;
import com.vk.music.ui.track.b.PlayingTrackIndicationHelper;
import com.vk.music.view.v.ViewAdapter;
import com.vtosters.lite.ui.MusicErrorViewHelper;
import com.vtosters.lite.ui.MusicErrorViewHelper.ErrorViewBuilder;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.grishka.appkit.views.UsableRecyclerView;

/**
 * Lint is silenced because the only constructor takes a model and adapters, so the standard
 * inflatable View constructors are not provided.
 */
@SuppressLint("ViewConstructor")
public final class MusicContainer extends ViewAnimator implements MusicModel.ModelListener {
    /**
     * Section of zero or one row, depending on the visible flag, that shows the model's first
     * notification; its hide callback lets the row remove itself.
     */
    private static class NotificationAdapter extends UsableRecyclerView.Adapter {
        private Function1<UserNotification, Unit> hideCallback;
        private final LayoutInflater inflater;
        private MusicModel model;
        /**
         * Starts visible, so the banner row exists until refreshContent or the hide callback turns
         * it off.
         */
        private boolean visible = true;
        private final int viewType;

        /**
         * Intentionally empty: the notification is bound once in onCreateViewHolder, so a reused
         * holder keeps the notification it was created with.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        private NotificationAdapter(LayoutInflater inflater, MusicModel musicModel, Function1<UserNotification, Unit> hideCallback, int viewType) {
            this.inflater = inflater;
            model = musicModel;
            this.hideCallback = hideCallback;
            this.viewType = viewType;
        }

        public void setVisible(boolean visible) {
            // Notifies only on a real change, so the row count reported to RecyclerView (1 or 0)
            // always matches the insert or remove event for position 0.
            if (visible != this.visible) {
                this.visible = visible;

                if (this.visible) {
                    notifyItemInserted(0);
                } else {
                    notifyItemRemoved(0);
                }
            }
        }

        @Override
        public int getItemCount() {
            return visible ? 1 : 0;
        }

        @Override
        public long getItemId(int position) {
            // The merged adapter uses stable ids, so this row needs an id; with the viewType of 1
            // passed by the container, the id is -1.
            return -viewType;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflates against the parent without attaching, so the parent's layout params apply
            // and RecyclerView adds the view itself.
            View inflatedView = inflater.inflate(2131559365, viewGroup, false);
            ActionUserNotificationView notificationView = (ActionUserNotificationView) inflatedView.findViewById(2131364119);

            // Only the first notification is shown; refreshContent makes the row visible only when
            // the list is non-empty and the model is syncing.
            if (model.getNotifications() != null) {
                notificationView.setNotification(model.getNotifications().get(0));
            }

            notificationView.setOnHideCallback(hideCallback);
            return new UsableRecyclerView.SimpleViewHolder(inflatedView);
        }
    }

    /**
     * Opens the playlist screen for a clicked playlist. It passes the playlist through
     * model.updatePlaylist and uses the model's launch context as the referrer. Clicks are ignored
     * while the global click lock is active.
     */
    private final class PlaylistClickListener extends IdClickListener.Simple<Playlist> {
        @Override
        public void onIdClick(int position, Playlist playlist) {
            if (ViewExtKt.isClickLocked()) {
                return;
            }

            if (playlist != null) {
                MusicPlaylistFragment.MusicPlaylistBuilder builder = new MusicPlaylistFragment.MusicPlaylistBuilder(model.updatePlaylist(playlist));
                builder.setReferrer(model.getLaunchContext());
                builder.open(activity);
            }
        }
    }

    /**
     * Single listener for track rows, control rows, the header and footer views, pull-to-refresh
     * and the end-of-list scroll callback. Plain view clicks are routed into onIdClick using the
     * view's id.
     */
    private final class TrackClickListener extends IdClickListener.Simple<MusicTrack> implements View.OnClickListener,
            SwipeRefreshLayout.OnRefreshListener, LastReachedScrollListener.Listener {
        @Override
        public void onClick(View v) {
            // There is no track for a view click, so actions that use the track receive null.
            onIdClick(v.getId(), null);
        }

        @Override
        public void onIdClick(int id, @Nullable MusicTrack track) {
            // Without an activity, the id switch is skipped and every click falls through to
            // playTrack below.
            if (activity != null) {
                switch (id) {
                    case 2131363965:
                        new EditPlaylistFragment.Builder().open(activity);
                        return;
                    case 2131364020:
                        PlaylistsFragment.Builder builder = new PlaylistsFragment.Builder();
                        builder.title(model.getTitle());
                        builder.open(activity);
                        return;
                    // Both ids start shuffled playback of the whole track list with no fixed
                    // starting track.
                    case 2131364021:
                    case 2131365412:
                        musicStats.logAction("shuffle_all");
                        model.getPlayerModel().playTracksShuffled(null, model.getTracks(), true, model.getLaunchContext());
                        return;
                    case 2131365389:
                        musicStats.logAction("play_all");
                        // The clicked track is the start of playback with the full model track
                        // list as the queue; from a plain view click the track is null.
                        model.getPlayerModel().playTrack(track, model.getTracks(), model.getLaunchContext());
                        return;
                    case 2131362094:
                        new MusicTrackBottomSheet<>(model.getLaunchContext(),
                                trackModel, model.getBoomModel(), model.getPlayerModel(), track
                        ).show(activity);
                        return;
                    case 2131362760:
                        // Restarts loading through showEmptyView, which calls model.refresh and
                        // switches to emptyView.
                        showEmptyView();
                        return;
                    default:
                        break;
                }
            }

            // Default action, also reached when there is no activity: plays the clicked track
            // within the model's track list.
            model.getPlayerModel().playTrack(track, model.getTracks(), model.getLaunchContext());
        }

        /**
         * Pull-to-refresh only calls model.clearQueue; the spinner is stopped later by
         * refreshContent, onError or onTracksError.
         */
        public void onRefresh() {
            model.clearQueue();
        }

        @Override
        public void onLastReached() {
            if (model.isLoading()) {
                model.reset();
            }
        }
    }

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    final LayoutInflater layoutInflater;
    /**
     * Supplied by the caller; an item of null hides the placeholder, and placeholderItem shows it.
     */
    private final MusicSingleItemAdapter<MusicEmptyPlaceholderHolder.EmptyPlaceholderState, MusicEmptyPlaceholderHolder> placeholderAdapter;
    private MusicSingleItemAdapter<Object, MusicPlayShuffleHolder> playShuffleAdapter;
    private final PlaylistBlockAdapter playlistBlockAdapter;
    private PlayingTrackIndicationHelper playingIndicator;
    final TrackClickListener refreshListener;
    @Nullable
    private Android8RotationFix rotationFix;
    /**
     * Chooses where the shuffle control lives: true uses the play/shuffle row, false uses the
     * footer row.
     */
    private boolean useShuffleAdapter;
    View emptyView;
    private final Activity activity;
    private final MusicStats musicStats = new MusicStats();
    private final MusicModel model;
    private final ModernMusicTrackModel trackModel;
    final MusicErrorViewHelper errorViewHelper;
    private final NotificationAdapter notificationAdapter;
    final PlaylistClickListener playlistClickListener;
    private final TabletUiHelper tabletUiHelper;
    private final PlaylistAdapter playlistAdapter;
    private final MusicTrackItemsAdapter trackAdapter;
    private final ViewAdapter footerAdapter;
    private final ViewAdapter emptyStateAdapter;
    private final ViewAdapter headerAdapter;
    private MusicEmptyPlaceholderHolder.EmptyPlaceholderState placeholderItem;

    public MusicContainer(@NonNull Context context, @NonNull MusicModel model, boolean useShuffleAdapter, boolean isFromNotification,
                          MusicSingleItemAdapter<MusicEmptyPlaceholderHolder.EmptyPlaceholderState, MusicEmptyPlaceholderHolder> placeholderAdapter,
                          MusicEmptyPlaceholderHolder.EmptyPlaceholderState placeholderItem) {
        super(context);
        // The activity is taken from the context and is used to inflate views and open screens;
        // onIdClick checks it for null.
        activity = ContextExtensionsKt.toActivity(context);
        this.useShuffleAdapter = useShuffleAdapter;
        this.model = model;
        this.trackModel = Music.ModelFactory.createTrackModel();
        this.layoutInflater = LayoutInflater.from(this.activity);
        refreshListener = new TrackClickListener();
        playlistClickListener = new PlaylistClickListener();
        // Inflates into this ViewAnimator, so emptyView, the error view and swipeRefresh become
        // its children and are switched with setDisplayedChild.
        layoutInflater.inflate(2131559287, this);
        // Only the displayed child is measured, so hidden children do not affect this view's size.
        setMeasureAllChildren(false);
        emptyView = findViewById(2131364592);
        errorViewHelper = new ErrorViewBuilder(findViewById(2131362753))
                .build();
        // The retry button goes through onActionClick to showEmptyView, which asks the model to
        // refresh.
        errorViewHelper.setOnRetryClickListener(v -> onActionClick(v));
        swipeRefresh = (SwipeRefreshLayout) findViewById(2131364684);
        swipeRefresh.setColorSchemeResources(2131099895);
        swipeRefresh.setOnRefreshListener(refreshListener);
        recyclerView = (RecyclerView) findViewById(2131363475);
        // Tells RecyclerView that content changes never resize it, which avoids relayout when
        // sections are added or removed.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        recyclerView.setLayoutManager(layoutManager);
        // The listener uses the same layout manager as the list and gets 15 as its threshold;
        // end-of-list events go to refreshListener.
        LastReachedScrollListener scrollListener = new LastReachedScrollListener(layoutManager, 15);
        scrollListener.setListener(refreshListener);
        recyclerView.addOnScrollListener(scrollListener);
        playlistAdapter = new PlaylistAdapter(playlistClickListener);
        // Hiding the notification view removes its banner row through
        // setNotificationVisible(false).
        notificationAdapter = new NotificationAdapter(layoutInflater, model, notification -> {
            setNotificationVisible(false);
            return Unit.INSTANCE;
        }, 1);
        playlistBlockAdapter = new PlaylistBlockAdapter(refreshListener, playlistAdapter, isFromNotification);
        // The section view types are 1 (notification), 2 (empty state), 3 (footer) and 4 (header),
        // so these rows never share a view type.
        emptyStateAdapter = new ViewAdapter(parent -> makeHeaderView(parent), 2);
        playShuffleAdapter = new MusicSingleItemAdapter<Object, MusicPlayShuffleHolder>() {
            @Override
            @NonNull
            public MusicPlayShuffleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new MusicPlayShuffleHolder(parent, refreshListener);
            }
        };
        footerAdapter = new ViewAdapter(parent -> makeFooterView(parent), 3);
        // The footer is hidden until updatePlayShuffle decides it is needed, which happens only
        // when useShuffleAdapter is false.
        footerAdapter.setVisible(false);
        headerAdapter = new ViewAdapter(layoutInflater, 2131559267, 4);
        MusicTrackItemsAdapter.MusicTrackItemsAdapterBuilder builder = new
                MusicTrackItemsAdapter.MusicTrackItemsAdapterBuilder(model.getPlayerModel());
        int itemLayoutListId;

        // The offline and online lists use different row layouts, chosen once when the view is
        // built.
        if (model.isOffline()) {
            itemLayoutListId = 2131559244;
        } else {
            itemLayoutListId = 2131559246;
        }

        builder.setLayoutId(itemLayoutListId);
        builder.setListener(refreshListener);
        trackAdapter = builder.build();
        this.placeholderAdapter = placeholderAdapter;
        // The placeholder starts empty and the shuffle row starts at voidValue; both are set from
        // model data in refreshContent.
        placeholderAdapter.setItem(null);
        this.placeholderItem = placeholderItem;
        playShuffleAdapter.setItem(MusicPlayShuffleHolder.voidValue);
        // The order of these arguments is the on-screen order of the sections, so the header row
        // comes after the tracks.
        MergedAdapter adapter = MergedAdapter.of(notificationAdapter,
                placeholderAdapter,
                playlistBlockAdapter,
                emptyStateAdapter,
                footerAdapter,
                playShuffleAdapter,
                trackAdapter,
                headerAdapter);
        // Stable ids need every section to return consistent ids, which is why NotificationAdapter
        // overrides getItemId.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        rotationFix = Android8RotationFix.attach(recyclerView);
        tabletUiHelper = new TabletUiHelper(recyclerView);
        // The playing-track indicator maps a list position back to a track through findTrackAt.
        playingIndicator = new PlayingTrackIndicationHelper<>(model.getPlayerModel(), adapter,
                (position, clickSource) -> findTrackAt(adapter, position, clickSource));
    }

    private void setNotificationVisible(boolean visible) {
        notificationAdapter.setVisible(visible);
    }

    /**
     * Picks the child to display and refills every section from the model. With no tracks, a model
     * name means the error view is shown; without a name, emptyView is shown and a refresh is
     * started. With tracks, the list is shown and each section is recomputed. Example: no
     * playlists and two tracks give no placeholder, no playlist block and a visible shuffle
     * control.
     */
    private void refreshContent() {
        List<MusicTrack> tracks = model.getTracks();

        if (tracks == null) {
            if (model.getName() != null) {
                setDisplayedChild(indexOfChild(errorViewHelper.getView()));
            } else {
                setDisplayedChild(indexOfChild(emptyView));
                model.refresh();
            }
        } else {
            setDisplayedChild(indexOfChild(swipeRefresh));

            // Ends any pull-to-refresh spinner, since new content has arrived.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            List<Playlist> playlists = model.getPlaylists();
            // An empty playlist list removes the playlist block by setting its item to null; any
            // non-null object shows it.
            boolean isInScreening = playlists.isEmpty();
            boolean notificationVisible = false;
            updatePlaceholder();
            playlistBlockAdapter.setItem(isInScreening ? null : new Object());
            updateEmptyState();
            updatePlayShuffle();
            headerAdapter.setVisible(model.isLoading());

            // The banner appears only when there are notifications and the model is syncing;
            // otherwise it is hidden.
            if (model.getNotifications() != null && !model.getNotifications().isEmpty()) {
                if (model.isSyncing()) {
                    notificationVisible = true;
                }
            }

            setNotificationVisible(notificationVisible);
            playlistAdapter.setItems(playlists);
            trackAdapter.setItems(tracks);
        }
    }

    /**
     * The empty-state row appears only when there are no playlists, the model is syncing and at
     * least one track exists. Example: zero playlists, syncing, three tracks gives visible; zero
     * tracks gives hidden.
     */
    private void updateEmptyState() {
        boolean isInScreening = model.getPlaylists().isEmpty() && (model.isSyncing()
                && !CollectionUtils.isEmpty(model.getTracks()));
        emptyStateAdapter.setVisible(isInScreening);
    }

    /**
     * Does nothing while tracks are null, so the placeholder is not changed before anything has
     * loaded. It shows only when both the playlist and track lists are empty.
     */
    private void updatePlaceholder() {
        List<MusicTrack> tracks = model.getTracks();

        if (placeholderAdapter != null && tracks != null) {
            boolean needToShow = model.getPlaylists().isEmpty()
                    && tracks.isEmpty();
            placeholderAdapter.setItem(needToShow
                    ? placeholderItem
                    : null
            );
        }
    }

    private void updatePlaylistBlock() {
        // Uses the adapter's count rather than the model list, because playlist callbacks change
        // playlistAdapter directly.
        boolean needToShow = playlistAdapter.getItemCount() > 0;
        playlistBlockAdapter.setItem(needToShow ? new Object() : null);
        updateEmptyState();
    }

    private void updatePlayShuffle() {
        // The control shows only for more than one track. Example: one track gives voidValue or a
        // hidden footer, and two tracks give sentinel or a visible footer.
        boolean needToShow = !CollectionUtils.isEmpty(model.getTracks())
                && CollectionUtils.sizeOf(model.getTracks())>1;
        if (useShuffleAdapter) {
            playShuffleAdapter.setItem(needToShow
                    ? MusicPlayShuffleHolder.sentinel
                    : MusicPlayShuffleHolder.voidValue);
        } else {
            footerAdapter.setVisible(needToShow);
        }
    }

    /**
     * Builds the row for emptyStateAdapter. Its click reaches TrackClickListener.onClick with the
     * view's id, and its left icon is tinted with the secondary-icon theme attribute.
     */
    public View makeHeaderView(ViewGroup parent) {
        TextView suggestions = (TextView) layoutInflater.inflate(2131559273, parent, false);
        TextViewExt.setDrawableLeft(suggestions, ContextExtensionsKt.getTintedDrawable(suggestions.getContext(),
                2131232043, R.attr.icon_secondary));
        suggestions.setOnClickListener(refreshListener);
        return suggestions;
    }

    /**
     * Both adapters passed here are the same merged adapter. A position inside the track section
     * is turned into a track index by subtracting that section's offset. Example: offset 5 and
     * position 7 give the track at index 2; positions in other sections give null.
     */
    public MusicTrack findTrackAt(MergedAdapter mAdapter, Integer position, MergedAdapter clickSource) {
        RecyclerView.Adapter clickedAdapter = clickSource.getAdapterForPosition(position);
        MusicTrackItemsAdapter trackAdapter = this.trackAdapter;

        if (clickedAdapter == trackAdapter) {
            int trackPosition = mAdapter.offsetOf(trackAdapter);
            return this.trackAdapter.getItemAt(position - trackPosition);
        } else {
            return null;
        }
    }

    /**
     * Starts the refresh before showing emptyView. The result comes back through onError, which
     * calls refreshContent when the error is null.
     */
    void showEmptyView() {
        model.refresh();
        setDisplayedChild(indexOfChild(emptyView));
    }

    public void onActionClick(View v) {
        showEmptyView();
    }

    @Override
    public void onTrackChanged(@NonNull MusicTrackModel ownModel, @Nullable MusicTrack track, @Nullable VKApiExecutionException error, boolean isOutput) {
        // Errors are shown only for output events; an error with isOutput false falls through to
        // the track branch.
        if (error != null && isOutput) {
            ApiUtils.showError(getContext(), error);
        } else if (track != null) {
            if (isOutput) {
                ToastUtils.showToast(2131888294);
            }

            // New tracks go to the top of the list only while syncing, and the sections that
            // depend on the track count are then recomputed.
            if (model.isSyncing()) {
                trackAdapter.insert(0, track);
                updateEmptyState();
                updatePlayShuffle();
                updatePlaceholder();
            }
        }
    }

    @Override
    public void onPlaylistChanged(@NonNull MusicTrackModel model, @Nullable Playlist p, @Nullable VKApiExecutionException error, boolean isOutput) {
        // Only output events give feedback: an error dialog, or a toast formatted with the
        // playlist title.
        if (isOutput) {
            if (error != null) {
                ApiUtils.showError(getContext(), error);
            } else if (p != null) {
                ToastUtils.showToast(getResources().getString(2131888296, p.title));
            }
        }
    }

    @Override
    public void onError(MusicModel model, @Nullable VKApiExecutionException error) {
        // With an error, the spinner stops, and the error view replaces the list only if no tracks
        // were ever loaded; a loaded list stays visible. A null error means success and triggers a
        // full refreshContent.
        if (error != null) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            if (model.getTracks() == null) {
                setDisplayedChild(indexOfChild(errorViewHelper.getView()));
                errorViewHelper.showError(error);
            }
        } else {
            refreshContent();
        }
    }

    @Override
    public void onPlaylistLoaded(@NonNull MusicModel model, @NonNull Playlist playlist) {
        // Playlists are appended only while syncing; the block and placeholder are then recomputed
        // from the adapter count.
        if (model.isSyncing()) {
            playlistAdapter.add(playlist);
            updatePlaylistBlock();
            updatePlaceholder();
        }
    }

    @Override
    public void onPlaylistUpdated(MusicModel model, Playlist playlist, boolean flag) {
        // A true flag is treated as a removal and false as a load. The block and placeholder are
        // then recomputed again, even though those handlers may already have done so.
        if (flag) {
            onPlaylistRemoved(model, playlist);
        } else {
            onPlaylistLoaded(model, playlist);
        }

        updatePlaylistBlock();
        updatePlaceholder();
    }

    @Override
    public void onTracksError(@NonNull MusicModel model, @Nullable List<MusicTrack> list, @Nullable VKApiExecutionException exception) {
        // Both branches stop the spinner. On success, the whole track list is replaced and the
        // header row follows the model's loading state.
        if (exception != null) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            ApiUtils.showError(getContext(), exception);
        } else {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            trackAdapter.setItems(list);
            headerAdapter.setVisible(model.isLoading());
        }
    }

    /**
     * Builds the footer row used for the shuffle control when useShuffleAdapter is false; its
     * click reaches TrackClickListener.onClick with the view's id.
     */
    public View makeFooterView(ViewGroup g) {
        TextView repeatAll = (TextView) layoutInflater.inflate(2131559279, g, false);
        TextViewExt.setDrawableLeft(repeatAll, ContextExtensionsKt.getTintedDrawable(repeatAll.getContext(), 2131232623, R.attr.icon_secondary));
        repeatAll.setOnClickListener(refreshListener);
        return repeatAll;
    }

    @Override
    public void onTrackFailed(@NonNull MusicTrackModel ownModel, @Nullable MusicTrack track, @Nullable VKApiExecutionException error, boolean isOutput) {
        if (error != null && isOutput) {
            ApiUtils.showError(getContext(), error);
        } else if (track != null && model.isSyncing()) {
            trackAdapter.add(track);
            updateEmptyState();
            updatePlayShuffle();
            updatePlaceholder();
        }
    }

    @Override
    public void onPlaylistAdded(@NonNull MusicModel model, @NonNull Playlist playlist) {
        // Passed straight to the playlist block without changing playlistAdapter.
        playlistBlockAdapter.updatePlaylist(playlist);
    }

    @Override
    public void onPlaylistRemoved(@NonNull MusicModel model, @NonNull Playlist playlist) {
        // While syncing, replaces the playlist at adapter position 0 with the given one, scrolls
        // the block to its start and recomputes the dependent sections.
        if (model.isSyncing()) {
            playlistAdapter.updateItem(0, playlist);
            playlistBlockAdapter.scrollToTop();
            updatePlaylistBlock();
            updatePlaceholder();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered before refreshContent, so changes made by the refresh it may
        // start are received; onDetachedFromWindow removes it.
        model.addListener(this);
        playingIndicator.register();
        refreshContent();
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // The rotation fix is optional and restores the list's layout state after a configuration
        // change; the tablet helper then updates for the new configuration.
        if (rotationFix != null) {
            rotationFix.restoreLayoutState();
        }

        tabletUiHelper.update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registrations made in onAttachedToWindow, so a detached view gets no model or
        // player callbacks.
        playingIndicator.unregister();
        model.removeListener(this);
    }
}
