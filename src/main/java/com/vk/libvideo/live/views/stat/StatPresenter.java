/*
 * Loads the statistics of a live video and turns them into rows of a StatAdapter for a
 * StatContract view. loadData zips five requests (viewer ids, heartbeat counters, the video,
 * action button stats and the comment count), stores their counters in fields, then loads profiles
 * for the viewer ids through UsersLoader. On the main thread the results replace the adapter's
 * rows via buildItems. refreshDisposable tracks one load at a time, and a new load, stop or
 * destroy disposes it. setDuration can refresh the duration row in place between loads, and
 * addFriend updates one user row after a friend request.
 */
package com.vk.libvideo.live.views.stat;

import android.text.format.DateUtils;

import com.vk.api.base.ApiRequest;
import com.vk.api.friends.FriendsAdd;
import com.vk.api.video.VideoGetActionButtonStats;
import com.vk.api.video.VideoGetById;
import com.vk.api.video.VideoLiveGetSpectators;
import com.vk.api.video.VideoLiveHeartbeat;
import com.vk.dto.actionlinks.ActionButtonStat;
import com.vk.dto.actionlinks.ActionLink;
import com.vk.dto.live.LiveSpectators;
import com.vk.dto.user.UserProfile;
import com.vk.dto.common.VideoFile;
import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.R;
import com.vk.libvideo.a0.h.LiveVideoController;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function5;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public final class StatPresenter implements StatPresenterContract {

    private final VideoOwner owner;
    /**
     * Chooses between the unique-views stat and the viewers section with user rows; the two never
     * appear together.
     */
    private final boolean showViewers;
    private final int uniqueViews;
    private final StatContract view;
    private final ActionLink linkOpt;
    /**
     * Created once in the constructor and re-added on each rebuild, so setDuration can find and
     * refresh this same instance.
     */
    private final StatAdapter.Item durationItem;
    private StatAdapter adapter;
    private List<ActionButtonStat> actions;
    private ArrayList<UserProfile> viewers = new ArrayList<>();
    private int duration;
    /**
     * Spectators counted by the heartbeat but missing from the loaded id list; zero means no MORE
     * row.
     */
    private int moreCount;
    private int views;
    private int likes;
    private int comments;
    private int votes;

    private Disposable refreshDisposable;

    public StatPresenter(VideoOwner owner, boolean showViewers, int uniqueViews,
                         int views, int likes, ActionLink linkOpt, StatContract view) {
        this.owner = owner;
        this.showViewers = showViewers;
        this.uniqueViews = uniqueViews;
        this.view = view;
        this.linkOpt = linkOpt;

        adapter = new StatAdapter(this);
        viewers = new ArrayList<>();

        // The presenter registers itself with the view here, and the adapter already exists when
        // start hands it over.
        view.setPresenter(this);
        durationItem = new StatAdapter.Item(StatAdapter.Type.STAT, null,
                view.getContext().getString(R.string.live_viewers_stat_duration), 0, null, 0, null, false);
    }

    /**
     * Appends to whatever rows the adapter already holds, so callers must clear it first, as
     * onNext does. Order: title, views, unique views only without the viewers section, likes,
     * comments, duration, votes, then an interactions section when actions is non-empty and a
     * viewers section when showViewers is set. For example, showViewers false and no actions gives
     * seven rows.
     */
    private void buildItems() {
        adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.TITLE, null,
                view.getContext().getString(R.string.live_viewers_stat_title), 0, null, 0, null, false));
        adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.STAT, null,
                view.getContext().getString(R.string.live_viewers_stat_views), views, null, 0, null, false));
        if (!showViewers) {
            adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.STAT, null,
                    view.getContext().getString(R.string.live_viewers_stat_views_unique), uniqueViews, null, 0, null, false));
        }
        adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.STAT, null,
                view.getContext().getString(R.string.live_viewers_stat_likes), likes, null, 0, null, false));
        adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.STAT, null,
                view.getContext().getString(R.string.live_viewers_stat_comments), comments, null, 0, null, false));

        adapter.getItems().add(durationItem);
        durationItem.setValue(DateUtils.formatElapsedTime(getDuration()));

        adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.STAT, null,
                view.getContext().getString(R.string.live_viewers_stat_votes), votes, null, 0, null, false));

        if (actions != null && !actions.isEmpty()) {
            adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.DELIMITER, null, null, 0, null, 0, null, false));
            adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.TITLE, null,
                    view.getContext().getString(R.string.live_viewers_stat_interactions), 0, null, 0, null, false));

            // One ACTION_LINK row per stat, carrying its count, extra count and action link.
            for (ActionButtonStat item : actions) {
                adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.ACTION_LINK, null,
                        view.getContext().getString(R.string.live_viewers_stat_actions_count),
                        item.getCount(), null, item.getExtraCount(), item.getActionLink(), false));
            }
        }

        if (showViewers) {
            adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.DELIMITER, null, null, 0, null, 0, null, false));
            adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.TITLE, null,
                    view.getContext().getString(R.string.live_viewers_viewers_title), 0, null, 0, null, false));

            // With showViewers set, the section ends either in user rows, possibly followed by one
            // MORE row, or in a single EMPTY row.
            if (!viewers.isEmpty()) {
                for (UserProfile profile : viewers) {
                    adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.USER, profile, null, 0, null, 0, null, false));
                }
                if (moreCount != 0) {
                    adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.MORE, null, null, moreCount, null, 0, null, false));
                }
            } else {
                adapter.getItems().add(new StatAdapter.Item(StatAdapter.Type.EMPTY, null, null, 0, null, 0, null, false));
            }
        }
        // A full refresh, since the row set may differ completely from the one before.
        adapter.notifyDataSetChanged();
    }

    public final ArrayList<UserProfile> getViewers() {
        return viewers;
    }

    public final StatAdapter getAdapter() {
        return adapter;
    }

    public final StatContract getView() {
        return view;
    }

    public final void setMoreCount(int count) {
        moreCount = count;
    }

    public final void setViews(int views) {
        this.views = views;
    }

    public final void setLikes(int likes) {
        this.likes = likes;
    }

    public final void setComments(int comments) {
        this.comments = comments;
    }

    public final void setVotes(int votes) {
        this.votes = votes;
    }

    public final int getDuration() {
        return duration;
    }

    @Override
    public void setDuration(int seconds) {
        duration = seconds;
        // formatElapsedTime takes seconds, so 125 gives "02:05".
        durationItem.setValue(DateUtils.formatElapsedTime(getDuration()));
        // Before the first build there are no rows to notify, so only the stored value changes and
        // buildItems shows it later.
        if (!adapter.getItems().isEmpty()) {
            int i = adapter.getItems().indexOf(durationItem);
            adapter.notifyItemChanged(i);
        }
    }

    public final void setActions(List<ActionButtonStat> list) {
        actions = list;
    }

    @Override
    public void start() {
        view.setupAdapter(adapter);
        loadData();
    }

    @Override
    public void pause() {
    }

    /** The load under way is dropped. */
    @Override
    public void stop() {
        // After disposal the observer gets neither onNext nor onError, so a late result can no
        // longer rebuild the rows.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
            refreshDisposable = null;
        }
    }

    @Override
    public void destroy() {
        stop();
    }

    @Override
    public void addFriend(final UserProfile user, final int position) {
        // position is the adapter row of this user and must still point at that row when the
        // request finishes.
        new FriendsAdd(user.uid, "").toUiObservable().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                user.isFriend = true;
                adapter.getItems().get(position).setAdded(true);
                // A non-null payload makes RecyclerView rebind with payloads rather than do a full
                // item change. A failure shows the generic error toast and leaves the row
                // unchanged.
                adapter.notifyItemChanged(position, new Object());
            }
        }, ErrorToastConsumer.INSTANCE);
    }

    @Override
    public void loadData() {
        view.showLoading();

        // A load still running is disposed so only the newest result rebuilds the rows;
        // refreshDisposable is overwritten after subscribing.
        final Disposable disposable = refreshDisposable;
        if (disposable != null) {
            disposable.dispose();
        }

        Observable<LiveSpectators> loadViewersObs = new VideoLiveGetSpectators(
                owner.videoId, owner.ownerId, 300).toObservable();

        Observable<LiveSpectators> countersObs = new VideoLiveHeartbeat(
                owner.ownerId, owner.videoId).toObservable();

        Observable<VideoFile> videoObs = VideoGetById.Companion.create(owner.ownerId, owner.videoId, null, 0L).toObservable();

        Observable<List<ActionButtonStat>> buttonsObs = new VideoGetActionButtonStats(
                owner.ownerId, owner.videoId).toObservable().map(stats -> ActionButtonStat.of(linkOpt, (List<VideoGetActionButtonStats.Stats>) stats));

        Observable<Integer> commentsObs = LiveVideoController.getInstance().getCommentsCount(owner.videoId, owner.ownerId);

        // Stores all counters and passes on the ids of the listed viewers to be loaded as profiles
        final Observable<List<UserProfile>> observable = Observable.zip(
                loadViewersObs, countersObs, videoObs, buttonsObs, commentsObs,
                new Function5<LiveSpectators, LiveSpectators, VideoFile, List<ActionButtonStat>, Integer, List<Integer>>() {
                    @Override
                    public List<Integer> apply(LiveSpectators t1, LiveSpectators t2, VideoFile video, List<ActionButtonStat> buttons, Integer comments) {
                        // Runs when each of the five sources has emitted an item; an error in any
                        // of them ends the chain in onError, which shows the error state.
                        setVotes(t2.votesCount);
                        // For example, a totalCount of 450 with 300 listed ids gives 150; if the
                        // list is longer than the total, the result is clamped to 0 and no MORE
                        // row appears.
                        setMoreCount(Math.max(t2.totalCount - t1.userIds.size(), 0));
                        setViews(video.viewCount);
                        setLikes(video.likesCount);
                        setComments(comments);
                        setActions(buttons);
                        // Only the ids go on; the counters above reach buildItems through the
                        // fields.
                        return t1.userIds;
                    }
                }
        )
                .subscribeOn(Schedulers.io())
                .flatMap(UsersLoader.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        DisposableObserver<List<? extends UserProfile>> observer = new DisposableObserver<List<? extends UserProfile>>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // Any failure in the chain ends here, including the profile load; rows built by an
                // earlier load stay in the adapter.
                view.showError();
            }

            @Override
            public void onNext(List<? extends UserProfile> list) {
                // Viewers and rows are cleared first, so reloading replaces the rows already
                // present.
                getViewers().clear();
                getViewers().addAll(list);
                adapter.getItems().clear();
                buildItems();
                view.showStats();
            }
        };
        observable.subscribe(observer);
        // The observer itself is the disposable, so stop and the next loadData can cancel this
        // subscription.
        refreshDisposable = observer;
    }
}
