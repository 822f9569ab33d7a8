/*
 * Runs the end-of-broadcast screen: it fills the view with viewers and publish options, publishes
 * the finished video, deletes it and stops the broadcast. Both start and updatePublishSettings
 * decide where to publish from the controller's story and wall flags, and a group can turn the
 * story flag off through canPostStories. publish subscribes to network calls whose errors are
 * turned into false or -1, so each branch always gets a result to show in a toast. deleteVideo
 * keeps its subscription in disposable so that stop can cancel it.
 */
package com.vk.libvideo.a0.i.e;

import android.util.Pair;

import com.vk.api.wall.WallPost;
import com.vk.bridges.VideoBridge;
import com.vk.core.util.ToastUtils;
import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;
import com.vk.libvideo.R;
import com.vk.libvideo.a0.LiveBroadcastProvider;
import com.vk.libvideo.a0.StatProvider;
import com.vk.libvideo.a0.h.LiveVideoController;
import com.vk.log.L;
import com.vtosters.lite.api.wall.WallDelete;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EndBroadcastPresenter implements EndBroadcastPresenterContract {
    private final Group                   group;
    private final LiveVideoController     controller;
    private final VideoFile               video;
    /**
     * Fallback viewer set, shown with its own size when users is null or empty.
     */
    private final Set<UserProfile>        viewers;
    /**
     * Preferred viewer list, paired with totalCount, which may be larger than the list.
     */
    private       List<UserProfile>       users;
    private       int                     totalCount;
    /**
     * Only decides whether the action controls appear; see start.
     */
    private       int                     viewCount;
    /**
     * Post id of the video on the wall; a value of zero or less means no wall post exists yet.
     */
    private       int                     wallPostId;
    private final EndBroadcastContract    view;
    private       StatProvider            statProvider;
    /**
     * Set only by deleteVideo, and cleared by that call's callbacks or by stop.
     */
    private Disposable disposable;
    /**
     * May be null; finishBroadcast and a successful deleteVideo check it before calling
     * stopBroadcast.
     */
    LiveBroadcastProvider broadcastProvider;

    public EndBroadcastPresenter(VideoFile video,
                                 UserProfile currentProfile,
                                 Group currentGroup,
                                 Set<UserProfile> viewers,
                                 LiveBroadcastProvider broadcastProvider,
                                 int totalCount,
                                 List<UserProfile> users,
                                 int viewCount, int postId, EndBroadcastContract view) {
        // currentProfile is accepted but not stored, and the controller comes from the shared
        // instance.
        this.controller = LiveVideoController.getInstance();
        this.group = currentGroup;
        this.video = video;
        this.viewers = viewers;
        this.users = users;
        this.totalCount = totalCount;
        this.viewCount = viewCount;
        this.wallPostId = postId;
        this.view = view;
        this.broadcastProvider = broadcastProvider;
    }

    @Override
    public void start() {
        // Three cases in order. A non-empty users list shows totalCount with the list copied into
        // a HashSet, so a list of 3 profiles with totalCount 50 shows 50. Otherwise viewers is
        // shown with its own size, and if that is null too, 0 with an empty set.
        if (users != null && users.size() > 0) {
            this.view.showViewers(totalCount, new HashSet<>(users));
        } else if(this.viewers != null){
            this.view.showViewers(this.viewers.size(), this.viewers);
        } else {
            this.view.showViewers(0, new HashSet<UserProfile>());
        }
        // All four controls use the same strict test: 10 views hides them and 11 shows them.
        this.view.setOpenButtonVisibility(viewCount > 10);
        this.view.setPublishButtonVisibility(viewCount > 10);
        this.view.setDeleteButtonVisibility(viewCount > 10);
        this.view.setPublishSettingsVisibility(viewCount > 10);
        // Fills the settings text and button label to match the current story and wall flags.
        updatePublishSettings();
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
        // Nulling after dispose makes a second stop do nothing.
        if(disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void setStatProvider(StatProvider provider) {
        statProvider = provider;
    }

    @Override
    public void reportStats() {
        if(statProvider != null) {
            statProvider.sendStats();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean canPublish() {
        // Inside a group, the group's story permission decides; without a group, publishing is
        // always allowed.
        if(group != null) {
            return group.canPostStories;
        }
        return true;
    }

    @Override
    public void finishBroadcast() {
        if(broadcastProvider != null) {
            broadcastProvider.stopBroadcast();
        }
    }

    @Override
    public void publish(final boolean needShowed) {
        // Computed the same way as in updatePublishSettings, so the result matches the label the
        // user saw.
        boolean needPubLikeStory = LiveVideoController.getInstance().isStoryEnabled();
        boolean needPubLikeWall = LiveVideoController.getInstance().isWallEnabled();

        if(group != null) {
            // A group can only turn off story publishing; the wall flag is left as it is.
            needPubLikeStory = needPubLikeStory && group.canPostStories;
        }

        // Each of the three requests maps its errors to a plain value, so zip still emits a pair
        // when one side fails.
        Observable<Boolean> storyObservable = controller.publishToStory(video.videoId, video.ownerId).onErrorReturn(new Function<Throwable, Boolean>() {
            @Override
            public Boolean apply(Throwable throwable) throws Exception {
                return false;
            }
        });

        Observable<Boolean> deleteObservable = new WallDelete(video.ownerId, wallPostId)
                .toObservable()
                .onErrorReturn(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(Throwable throwable) throws Exception {
                        return false;
                    }
                });

        Observable<Integer> wallObservable = new WallPost(video.ownerId, "video", video.videoId)
                .toObservable()
                .onErrorReturn(new Function<Throwable, Integer>() {
                    @Override
                    public Integer apply(Throwable throwable) throws Exception {
                        // -1 fails the id > 0 test below, so a failed wall post counts as not
                        // posted.
                        return -1;
                    }
                });

        // A positive wallPostId means the video is already posted on the wall
        if (needPubLikeStory && needPubLikeWall) {
            // Both targets enabled and no wall post yet: post to the wall and the story together.
            // The pair holds (wall posted, story published). Both true shows the wall-and-story
            // toast, only one true shows the matching toast, and neither true shows no toast, but
            // stories are refreshed in every case.
            if (wallPostId <= 0) {
                Observable<Pair<Boolean, Boolean>> observable = Observable.zip(wallObservable, storyObservable, new BiFunction<Integer, Boolean, Pair<Boolean, Boolean>>() {
                    @Override
                    public Pair<Boolean, Boolean> apply(Integer id, Boolean story) throws Exception {
                        return new Pair<>(id > 0,
                                story);
                    }
                });

                observable.subscribe(new DisposableObserver<Pair<Boolean, Boolean>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Pair<Boolean, Boolean> result) {
                        if ((Boolean) result.first && (Boolean) result.second) {
                            ToastUtils.showToast(R.string.live_story_end_published_wall_story);
                        } else if ((Boolean) result.first) {
                            ToastUtils.showToast(R.string.live_story_end_published_wall);
                        } else if ((Boolean) result.second) {
                            ToastUtils.showToast(R.string.live_story_end_published_story);
                        }

                        VideoBridge.get().refreshStories();
                    }
                });
            } else {
                // Already on the wall, so only the story is published. onNext ignores the Boolean,
                // so the toast and refresh depend only on needShowed.
                storyObservable.subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if (needShowed) {
                            ToastUtils.showToast(R.string.live_story_end_published_wall_story);
                            VideoBridge.get().refreshStories();
                        }
                    }

                    @Override
                    public void onNext(Boolean result) {
                    }
                });
            }
        } else if (needPubLikeStory) {
            // Story only, but a wall post exists: delete it and publish to the story in parallel.
            // Only the story result picks the toast; the delete result is not read.
            if (wallPostId > 0) {
                Observable<Pair<Boolean, Boolean>> observable = Observable.zip(deleteObservable, storyObservable, new BiFunction<Boolean, Boolean, Pair<Boolean, Boolean>>() {
                    @Override
                    public Pair<Boolean, Boolean> apply(Boolean del, Boolean story) throws Exception {
                        return new Pair<>(del,
                                story);
                    }
                });

                observable.subscribe(new DisposableObserver<Pair<Boolean, Boolean>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Pair<Boolean, Boolean> result) {
                        if ((Boolean) result.second) {
                            ToastUtils.showToast(R.string.live_story_end_published_story);
                        }

                        VideoBridge.get().refreshStories();
                    }
                });
            } else {
                // Story only and nothing to delete: publish the story and toast on completion when
                // needShowed.
                storyObservable.subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        L.error(e);
                    }

                    @Override
                    public void onComplete() {
                        if (needShowed) {
                            ToastUtils.showToast(R.string.live_story_end_published_story);
                            VideoBridge.get().refreshStories();
                        }
                    }

                    @Override
                    public void onNext(Boolean result) {
                    }
                });
            }
        } else if (needPubLikeWall) {
            if (wallPostId <= 0) {
                // Wall only and not posted yet: create the wall post. The toast depends on
                // needShowed, not on the returned id.
                wallObservable.subscribe(new DisposableObserver<Integer>() {
                    @Override
                    public void onError(Throwable e) {
                        L.error(e);
                    }

                    @Override
                    public void onComplete() {
                        if (needShowed) {
                            ToastUtils.showToast(R.string.live_story_end_published_wall);
                        }
                    }

                    @Override
                    public void onNext(Integer result) {
                    }
                });
            } else {
                // Wall only and already posted: no request is needed, only the toast.
                if (needShowed) {
                    ToastUtils.showToast(R.string.live_story_end_published_wall);
                }
            }
        } else {
            // Neither target is enabled, so nothing is sent and the video stays as it is.
            if (needShowed) {
                ToastUtils.showToast(R.string.live_story_end_published_video);
            }
        }
    }

    @Override
    public void openVideo() {
        // Uses the view's context to open the finished video.
        VideoBridge.get().openVideo(view.getContext(), video, null);
    }

    @Override
    public void updatePublishSettings() {
        String settings;
        String buttonText;

        boolean needPubLikeStory = LiveVideoController.getInstance().isStoryEnabled();
        boolean needPubLikeWall = LiveVideoController.getInstance().isWallEnabled();

        if(group != null) {
            // Same group rule as publish, so the label and the actual publishing agree.
            needPubLikeStory = needPubLikeStory && group.canPostStories;
        }

        if (needPubLikeStory && needPubLikeWall) {
            // Both targets give "story, wall", with the wall label lowercased after the comma.
            settings = view.getContext().getString(R.string.live_story_end_publish_settings_story) + ", " + view.getContext().getString(R.string.live_story_end_publish_settings_wall).toLowerCase();
            buttonText = view.getContext().getString(R.string.live_story_end_share_video);
        } else if (needPubLikeStory) {
            settings = view.getContext().getString(R.string.live_story_end_publish_settings_story);
            buttonText = view.getContext().getString(R.string.live_story_end_share_video);
        } else if (needPubLikeWall) {
            settings = view.getContext().getString(R.string.live_story_end_publish_settings_wall);
            buttonText = view.getContext().getString(R.string.live_story_end_share_video);
        } else {
            // With no target enabled, the button text depends on whether a group is set.
            settings = view.getContext().getString(R.string.live_story_end_publish_settings_no);
            if (group != null) {
                buttonText = view.getContext().getString(R.string.live_story_end_share_video_community);
            } else {
                buttonText = view.getContext().getString(R.string.live_story_end_share_video_my);
            }
        }

        view.setPublishButtonText(buttonText);
        view.setPublishSettings(settings);
    }

    @Override
    public void deleteVideo() {
        // Removes the finished video through the controller; the Boolean it emits is ignored.
        Observable<Boolean> observable = controller
                    .removeVideo(video.videoId, video.ownerId);

        DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
                L.error(e);
                ToastUtils.showToast(R.string.live_broadcast_video_deleted_error);

                // Cleared so stop does not try to dispose a finished observer.
                disposable = null;
            }

            @Override
            public void onComplete() {
                ToastUtils.showToast(R.string.live_broadcast_video_deleted);

                disposable = null;
                // A successful delete also ends the broadcast.
                if(broadcastProvider != null) {
                    broadcastProvider.stopBroadcast();
                }
            }

            @Override
            public void onNext(Boolean result) {
            }
        };
        observable.subscribe(observer);

        // Kept after subscribing so stop can cancel a removal that is still running.
        disposable = observer;
    }
}
