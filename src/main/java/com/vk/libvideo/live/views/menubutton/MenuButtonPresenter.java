/*
 * Backs a live-video menu button by turning menu actions into requests on the shared
 * LiveVideoController and reporting results through toasts, the error bridge and the view. The
 * add, remove, notification, hide and unhide requests all share one requestDisposable slot, so
 * starting one disposes any still pending. The access check uses its own slot, so actions never
 * cancel it. isAdded and isOwnerFound reflect the server only after refreshAccessStatus delivers a
 * result, and stop or destroy disposes both slots. Display and moderation queries read whichever
 * of group or userProfile was passed in non-null.
 */
package com.vk.libvideo.live.views.menubutton;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.vk.api.groups.GetUsersGroupRequest;

import com.vk.bridges.ErrorsBridge;
import com.vk.bridges.SharingBridge;
import com.vk.bridges.VideoBridge;
import com.vk.core.util.KeyboardUtils;
import com.vk.core.util.ToastUtils;
import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;
import com.vk.libvideo.a0.LiveCloseProvider;
import com.vk.libvideo.a0.h.LiveUsersController;
import com.vk.libvideo.a0.h.LiveVideoController;
import com.vk.libvideo.R;
import com.vk.libvideo.live.base.LiveStatNew;
import com.vk.log.L;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class MenuButtonPresenter implements MenuButtonContract {
    /**
     * Slot for the pending action request. Each action disposes what it holds before subscribing a
     * new one, and the observer nulls it on error or completion.
     */
    private DisposableObserver requestDisposable;
    /**
     * Separate slot for the access check started by refreshAccessStatus, so action requests never
     * dispose it.
     */
    private DisposableObserver ownerCheckDisposable;
    private final LiveVideoController liveVideoController = LiveVideoController.getInstance();
    private final LiveUsersController liveUsersController = LiveUsersController.getInstance();

    private final MenuButtonViewContract view;
    private final UserProfile userProfile;
    private final UserProfile currentUser;
    private final Group group;
    private final VideoFile videoFile;
    /**
     * Set by the access check and by add and remove results; false until one of them reports.
     */
    private boolean added = false;
    private boolean owner;
    /**
     * True once the owner's id appears in a list fetched by the access check; cleared at the start
     * of each check result.
     */
    private boolean ownerFound = false;
    private boolean hidden;
    private LiveCloseProvider closeProvider;
    private LiveStatNew statListener;

    public MenuButtonPresenter(VideoFile videoFile,
                        UserProfile userProfile,
                        Group group,
                        UserProfile currentUser,
                        MenuButtonViewContract view) {

        this.currentUser = currentUser;
        this.userProfile = userProfile;
        this.group = group;
        this.videoFile = videoFile;
        this.view = view;
        // Fixed at construction: the viewer counts as owner only when their uid equals the video's
        // ownerId.
        owner = (currentUser.uid == videoFile.ownerId);
    }

    @Override
    public void start() {

    }

    @Override
    public void pause() {
    }

    /** The requests under way are dropped. */
    @Override
    public void stop() {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        if (ownerCheckDisposable != null) {
            ownerCheckDisposable.dispose();
            ownerCheckDisposable = null;
        }
    }

    @Override
    public void destroy() {
        stop();
    }

    /**
     * Sets ownerFound when an entry's uid equals videoFile.ownerId and stops at the first match.
     * It never resets the flag, so the caller clears it first, and an empty list leaves it
     * unchanged.
     */
    private void checkOwnerInList(List<UserProfile> users) {
        for (UserProfile user : users) {
            if (user.uid == videoFile.ownerId) {
                ownerFound = true;
                break;
            }
        }
    }

    @Override
    public boolean isPlayerAvailable() {

        return VideoBridge.get().isPlayerAvailable();
    }

    @Override
    public void setCloseProvider(LiveCloseProvider closeProvider) {
        this.closeProvider = closeProvider;
    }

    @Override
    public void setStatListener(LiveStatNew statListener) {
        this.statListener = statListener;
    }

    /**
     * Empty, so count updates have no effect on this presenter.
     */
    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public boolean isAdded() {
        return added;
    }

    @Override
    public void refreshAccessStatus() {
        // Disposing the previous check first keeps at most one access check pending, so an older
        // result cannot overwrite a newer one.
        if (ownerCheckDisposable != null) {
            ownerCheckDisposable.dispose();
            ownerCheckDisposable = null;
        }

        // zip waits for both the added check and the users-group list, then combines their items
        // in one callback. If either fails, the error goes to onError and no field is updated.
        Observable<Object> requestObservable = Observable.zip(
                liveVideoController.checkVideoAdded(currentUser.uid, videoFile.videoId, videoFile.ownerId),
                liveVideoController.getUsersGroup(),
                new BiFunction<Boolean, GetUsersGroupRequest.Result, Object>() {
                    @Override
                    public Object apply(Boolean added, GetUsersGroupRequest.Result usersList) throws Exception {
                        MenuButtonPresenter.this.added = added;
                        // Reset before scanning so a previous match does not carry over; groups
                        // are scanned first, and users only if no group matched.
                        ownerFound = false;
                        checkOwnerInList(usersList.groups);
                        if (!ownerFound) {
                            checkOwnerInList(usersList.users);
                        }

                        // The emitted object carries no data; the fields set above are the actual
                        // result.
                        return new Object();
                    }
                }
        );

        DisposableObserver<Object> requestDisposable = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object obj) {
                // Signals the view that added and ownerFound are fresh, so it can re-read them.
                view.onAccessChecked();
            }

            @Override
            public void onError(Throwable e) {
                //ignored
            }

            @Override
            public void onComplete() {

            }
        };

        requestObservable.subscribe(requestDisposable);
        ownerCheckDisposable = requestDisposable;
    }

    @Override
    public boolean isOwnerFound() {
        return ownerFound;
    }

    @Override
    public boolean isOwner() {
        return owner;
    }

    @Override
    public void addLiveVideo() {
        // Cancels any pending action, so tapping two menu items in quick succession keeps only the
        // latest request alive.
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }

        Observable<Integer> requestObservable = liveVideoController.addVideo(videoFile.videoId, videoFile.ownerId, "live_video");

        // The local observer shadows the field, which is why the callbacks and the assignment
        // below qualify the field with MenuButtonPresenter.this.
        DisposableObserver<Integer> requestDisposable = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer obj) {
                // added flips only when an item is emitted. A stream that completes without one
                // still shows the success toast but leaves added unchanged.
                MenuButtonPresenter.this.added = true;
            }

            @Override
            public void onError(Throwable e) {
                L.error(e);
                ErrorsBridge.instance.showError(e);
                // Clearing the slot on failure lets the next action skip disposing a finished
                // observer.
                MenuButtonPresenter.this.requestDisposable = null;
            }

            @Override
            public void onComplete() {
                ToastUtils.showToast(
                        view.getContext()
                            .getResources()
                            .getString(R.string.live_video_add_ok, videoFile.title)
                );

                MenuButtonPresenter.this.requestDisposable = null;
                // Statistics are tracked only for a successful add, and only when a listener was
                // set.
                if(statListener != null) {
                    statListener.trackAddVideo();
                }
            }
        };

        requestObservable.subscribe(requestDisposable);
        MenuButtonPresenter.this.requestDisposable = requestDisposable;
    }

    @Override
    public void removeLiveVideo() {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }

        Observable<Boolean> requestObservable = liveVideoController.removeVideo(videoFile.videoId, videoFile.ownerId);

        DisposableObserver<Boolean> requestDisposable = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean obj) {
                // Mirrors addVideo's observer: onNext clears added, onComplete shows a toast, and
                // no statistics are tracked.
                MenuButtonPresenter.this.added = false;
            }

            @Override
            public void onError(Throwable e) {
                L.error(e);
                ErrorsBridge.instance.showError(e);
                MenuButtonPresenter.this.requestDisposable = null;
            }

            @Override
            public void onComplete() {
                ToastUtils.showToast(
                        view.getContext()
                            .getResources()
                            .getString(R.string.live_video_remove_ok, videoFile.title)
                );

                MenuButtonPresenter.this.requestDisposable = null;
            }
        };

        requestObservable.subscribe(requestDisposable);
        MenuButtonPresenter.this.requestDisposable = requestDisposable;
    }

    @Override
    public boolean isNotificationsBlocked() {

        // A group takes precedence over the user profile. With neither, notifications count as not
        // blocked.
        if (group != null) {
            return group.notificationsBlocked;

        } else if (userProfile != null) {
            return userProfile.notificationsBlocked;
        }

        return false;
    }

    @Override
    public void setNotificationsBlocked(final boolean block) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }

        Observable<Boolean> requestObservable = liveVideoController.setNotificationsBlocked(videoFile.ownerId, block);

        DisposableObserver<Boolean> requestDisposable = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean obj) {
                // The local model changes only after the server emits, so isNotificationsBlocked
                // keeps the old value while the request runs or if it fails.
                if (group != null) {
                    group.notificationsBlocked = block;

                } else if (userProfile != null) {
                    userProfile.notificationsBlocked = block;
                }
            }

            @Override
            public void onError(Throwable e) {
                L.error(e);
                ErrorsBridge.instance.showError(e);
                MenuButtonPresenter.this.requestDisposable = null;
            }

            @Override
            public void onComplete() {
                // The string is chosen by which model exists (community or user wording) and by
                // block versus unblock. The name inside is picked separately by the owner id's
                // sign: a positive id uses userProfile.fullName, otherwise group.name.
                if (group != null) {

                    ToastUtils.showToast(
                        view.getContext()
                            .getResources()
                            .getString(
                            block
                                ? R.string.live_video_block_notifications_ok_community
                                : R.string.live_video_unblock_notifications_ok_community,
                            videoFile.ownerId > 0
                                ? userProfile.fullName
                                : group.name)
                    );

                } else if (userProfile != null) {
                    ToastUtils.showToast(
                        view.getContext()
                            .getResources()
                            .getString(
                            block
                                ? R.string.live_video_block_notifications_ok_user
                                : R.string.live_video_unblock_notifications_ok_user,
                            videoFile.ownerId > 0
                                ? userProfile.fullName
                                : group.name)
                       );
                }

                MenuButtonPresenter.this.requestDisposable = null;
            }
        };

        requestObservable.subscribe(requestDisposable);
        MenuButtonPresenter.this.requestDisposable = requestDisposable;
    }

    @Override
    public void setHidden(boolean hidden) {
        // Only a local flag: no request is made, and hideUser and unhideUser never change it.
        this.hidden = hidden;
    }

    @Override
    public void closeLive() {
        // Without a provider from setCloseProvider, closing does nothing.
        if (closeProvider != null) {
            closeProvider.closeStream();
        }
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean canModerate() {
        // Unlike isNotificationsBlocked, the user profile is checked before the group here.
        if (userProfile != null) {
            return liveUsersController.canModerate(userProfile);

        } else if (group != null) {
            return liveUsersController.canModerate(group);
        }

        // With neither a user nor a group, moderation is allowed.
        return true;
    }

    @Override
    public boolean isLiveVideoAvailable() {

        return videoFile.liveVideoAvailable;
    }

    @Override
    public void shareVideo() {
        // The keyboard is hidden before the sharing bridge is invoked with the current context.
        KeyboardUtils.hideKeyboard(view.getContext());
        SharingBridge.instance.share(view.getContext(), videoFile);
    }

    @Override
    public void copyLink() {
        // The copy is tracked before the link is built, whenever a listener is set.
        if (statListener != null) {
            statListener.trackCopyLink();
        }
        // The path ends in ownerId, an underscore, then videoId; for example, ownerId -5 and
        // videoId 12 give a path ending in video-5_12.
        StringBuilder link = new StringBuilder();
        link.append("https://vk.com/video")
            .append(videoFile.ownerId)
            .append("_")
            .append(videoFile.videoId);

        // The link becomes the system clipboard's primary clip, replacing whatever was there.
        ClipboardManager clipboard = (ClipboardManager)view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", link.toString());
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(R.string.link_copied);
    }

    @Override
    public void unhideUser() {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }

        // Reverses hideUser for the same owner id and shares the action slot with the add, remove
        // and notification requests.
        Observable<Boolean> requestObservable = liveVideoController.unhideOwner(videoFile.ownerId);

        DisposableObserver<Boolean> requestDisposable = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean obj) {
            }

            @Override
            public void onError(Throwable e) {
                L.error(e);
                ErrorsBridge.instance.showError(e);
                MenuButtonPresenter.this.requestDisposable = null;
            }

            @Override
            public void onComplete() {
                // A positive ownerId selects the user wording and userProfile.fullName; zero or
                // negative selects the community wording and group.name.
                ToastUtils.showToast(
                        view.getContext()
                            .getResources()
                            .getString(
                                    videoFile.ownerId > 0
                                            ? R.string.live_user_has_been_unhidden
                                            : R.string.live_community_has_been_unhidden,
                                    videoFile.ownerId > 0
                                            ? userProfile.fullName
                                            : group.name)
                );
                MenuButtonPresenter.this.requestDisposable = null;
            }
        };

        requestObservable.subscribe(requestDisposable);
        MenuButtonPresenter.this.requestDisposable = requestDisposable;
    }

    @Override
    public void openVideoPlayer() {
        VideoBridge.get().openVideo(view.getContext(), videoFile, "live_video", 0L);
    }

    @Override
    public void hideUser() {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }

        Observable<Boolean> requestObservable = liveVideoController.hideOwner(videoFile.ownerId);

        DisposableObserver<Boolean> requestDisposable = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean obj) {
            }

            @Override
            public void onError(Throwable e) {
                L.error(e);
                ErrorsBridge.instance.showError(e);
                MenuButtonPresenter.this.requestDisposable = null;
            }

            @Override
            public void onComplete() {
                // Same choice as unhideUser: a positive ownerId picks the user string and name,
                // otherwise the community ones.
                ToastUtils.showToast(
                        view.getContext()
                            .getResources().getString(
                            (videoFile.ownerId > 0
                                    ? R.string.live_user_has_been_hidden
                                    : R.string.live_community_has_been_hidden),
                            (videoFile.ownerId > 0
                                    ? userProfile.fullName
                                    : group.name)
                        )
                );
                // The local model is not touched after hiding; isHidden reflects only setHidden.
                MenuButtonPresenter.this.requestDisposable = null;
            }
        };

        requestObservable.subscribe(requestDisposable);
        MenuButtonPresenter.this.requestDisposable = requestDisposable;
    }
}
