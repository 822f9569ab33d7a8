/*
 * Drives an add-friend or follow-group button for one video's author. A click goes to
 * performAction, which picks join/add or leave/remove from the cached status code. On completion,
 * the matching refresh refetches the group or profile, replaces the cached copy and redraws every
 * attached view through updateButtonState. All requests share one disposable slot, so starting any
 * request cancels the one in flight. A non-null group always takes precedence over the user
 * profile.
 */
package com.vk.libvideo.live.views.addbutton;

import android.content.Context;

import com.vk.bridges.AuthBridge;
import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;
import com.vk.libvideo.a0.h.LiveUsersController;
import com.vk.libvideo.R;
import com.vk.libvideo.live.base.ErrorDisplayHelper;
import com.vk.libvideo.live.base.LiveStatNew;
import com.vk.log.L;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.HashSet;
import java.util.Set;

public class AddButtonPresenter implements AddButtonContract {

    /**
     * Shared controller instance that every request below goes through.
     */
    private final LiveUsersController liveUsersController = LiveUsersController.getInstance();
    /**
     * Every attached view gets the same label, state and visibility. Because this is a set, adding
     * one view twice keeps a single entry.
     */
    private final Set<AddButtonViewContract> views = new HashSet<>();
    /**
     * The one request in flight. Each starter disposes it first, and observers clear it when they
     * finish or fail.
     */
    private Disposable disposable;
    private UserProfile userProfile;
    private Group group;
    private VideoFile videoFile;
    private LiveStatNew stat;

    /**
     * Needed to resolve label strings in updateButtonState; attachView overwrites whatever
     * setContext gave.
     */
    private Context context;

    public AddButtonPresenter(VideoFile videoFile, UserProfile userProfile, Group group) {
        this.userProfile = userProfile;
        this.group = group;
        this.videoFile = videoFile;
    }
    private void notifyState(String label, boolean isAdmin, AddButtonContract$State state) {
        for (AddButtonViewContract view: views) {
            view.setButtonState(label, isAdmin, state);
        }
    }

    private void notifyVisible(boolean visible) {
        for (AddButtonViewContract view: views) {
            view.setVisible(visible);
        }
    }

    /**
     * Sends the add-friend request for userProfile. On success it refetches the profile so the
     * button shows the new friendStatus; failures are logged and shown to the user.
     */
    private void loadUserState() {
        if(disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        Observable<Integer> observable;
        observable = liveUsersController.addFriend(userProfile, videoFile);
        DisposableObserver<Integer> observer = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer in) {

            }

            @Override
            public void onError(Throwable throwable) {
                L.logException(throwable);
                disposable = null;
                ErrorDisplayHelper.showError(throwable);
            }

            @Override
            public void onComplete() {
                disposable = null;
                refreshUserProfile();
            }
        };
        observable.subscribe(observer);
        disposable = observer;
    }

    /**
     * Removes the friend or subscription through removeFriend, then refreshes the same way as the
     * add path.
     */
    private void toggleUserAction() {
        if(disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        Observable<Integer> observable;
        observable = liveUsersController.removeFriend(userProfile);

        DisposableObserver<Integer> observer = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer in) {

            }

            @Override
            public void onError(Throwable throwable) {
                L.logException(throwable);
                disposable = null;
                ErrorDisplayHelper.showError(throwable);
            }

            @Override
            public void onComplete() {
                disposable = null;
                refreshUserProfile();
            }
        };
        observable.subscribe(observer);
        disposable = observer;
    }

    /**
     * Maps the cached status to visibility, label and state without making any request. It needs
     * context to be set, and the isAdmin argument it passes is always false.
     */
    private void updateButtonState() {
        if (group != null) {
            if (group.isAdmin) {
                notifyVisible(false);
            } else {
                notifyVisible(true);
                // Example: memberStatus 1 yields the joined label with FOLLOWED_GROUP. Codes 2 and
                // 4 also show as followed, 5 offers to join, and -1, 0 and 3 pick the closed-group
                // text when closedType is 1. Unknown codes leave the button visible with its
                // previous label.
                switch (group.memberStatus) {
                    case 1:
                        notifyState(context.getString(R.string.group_joined), false,  AddButtonContract$State.FOLLOWED_GROUP);
                        break;
                    case 2:
                        notifyState(context.getString(R.string.group_event_join_unsure), false,  AddButtonContract$State.FOLLOWED_GROUP);
                        break;
                    case 4:
                        notifyState(context.getString(R.string.group_sent_req), false,  AddButtonContract$State.FOLLOWED_GROUP);
                        break;
                    case 5:
                        notifyState(context.getString(R.string.group_invited), false,  AddButtonContract$State.FOLLOW_GROUP);
                        break;
                    case -1:
                    case 0:
                    case 3:
                        notifyState(context.getString(group.closedType == 1 ? R.string.join_group_closed : R.string.join_group), false,  AddButtonContract$State.FOLLOW_GROUP);
                        break;
                    default:
                        break;
                }
            }
        } else if (userProfile != null) {
            // The signed-in user's own profile gets no button.
            if (AuthBridge.get().isCurrentUser(userProfile.uid)) {
                notifyVisible(false);
            } else {
                notifyVisible(true);
                // Code 2 keeps ADD_USER with the request-received label, and 1 and 3 show as
                // added. For -1 or 0, canAddFriend chooses between add-friend and subscribe text.
                switch (userProfile.friendStatus) {
                    case 2:
                        notifyState(context.getString(R.string.profile_btn_req_rcvd), false, AddButtonContract$State.ADD_USER);
                        break;
                    case 1:
                        notifyState(context.getString(R.string.profile_btn_subscribed), false, AddButtonContract$State.ADDED_USER);
                        break;
                    case 3:
                        notifyState(context.getString(R.string.profile_btn_is_friend), false, AddButtonContract$State.ADDED_USER);
                        break;
                    case -1:
                    case 0:
                        notifyState(context.getString(userProfile.canAddFriend ? R.string.profile_add_friend : R.string.profile_subscribe), false, AddButtonContract$State.ADD_USER);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Joins the group for this video, then refetches the group so the new memberStatus is drawn.
     */
    private void loadGroupState() {
        if(disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        Observable<Boolean> observable;
        observable = liveUsersController.joinGroup(group, videoFile);

        DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean result) {

            }

            @Override
            public void onError(Throwable throwable) {
                L.logException(throwable);
                disposable = null;
                ErrorDisplayHelper.showError(throwable);
            }

            @Override
            public void onComplete() {
                disposable = null;
                refreshGroup();
            }
        };
        observable.subscribe(observer);
        disposable = observer;
    }

    /**
     * Leaves the group or withdraws the request, then refetches it like the join path.
     */
    private void toggleGroupState() {
        if(disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        Observable<Boolean> observable;
        observable = liveUsersController.leaveGroup(group);


        DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean result) {

            }

            @Override
            public void onError(Throwable throwable) {
                L.logException(throwable);
                disposable = null;
                ErrorDisplayHelper.showError(throwable);
            }

            @Override
            public void onComplete() {
                disposable = null;
                refreshGroup();
            }
        };
        observable.subscribe(observer);
        disposable = observer;
    }

    /**
     * Replaces the cached group with the fetched one and redraws on completion. Unlike the action
     * paths, a failure here is only logged, and the button keeps its old look.
     */
    private void refreshGroup() {
        if(disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        Observable<Group> observable = liveUsersController.getGroup(group.id);

        DisposableObserver<Group> observer = new DisposableObserver<Group>() {
            @Override
            public void onNext(Group newGroup) {
                group = newGroup;
            }

            @Override
            public void onError(Throwable throwable) {
                L.logException(throwable);
                disposable = null;
            }

            @Override
            public void onComplete() {
                disposable = null;
                updateButtonState();
            }
        };
        observable.subscribe(observer);
        disposable = observer;
    }
    private void refreshUserProfile() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        DisposableObserver<UserProfile> observer = new DisposableObserver<UserProfile>() {

            @Override
            public void onNext(UserProfile userData) {
                userProfile = userData;
            }

            @Override
            public void onError(Throwable throwable) {
                L.logException(throwable);
                disposable = null;
            }

            @Override
            public void onComplete() {
                disposable = null;
                updateButtonState();
            }
        };
        // The lookup uses the cached uid, so userProfile must be non-null here.
        liveUsersController.getUserProfile(userProfile.uid).subscribe(observer);
        disposable = observer;
    }

    /**
     * Chooses the action from the same codes that updateButtonState shows. For groups,
     * memberStatus 0 joins and tracks a follow, 1 or 4 leaves, and 2 does nothing although it is
     * drawn as followed. For users, 1 or 3 removes, while 2, -1 or 0 adds and tracks. Any other
     * code is ignored. Tracking happens only when setStat gave a non-null stat.
     */
    @Override
    public void performAction() {
        if (group != null) {
            switch (group.memberStatus) {
                case 5:
                case 3:
                case -1:
                case 0:
                    loadGroupState();
                    if (stat != null) stat.trackFollow(group.id);
                    break;


                case 1:
                case 4:
                    toggleGroupState();

                    break;
                case 2:
                    break;
            }
        } else if (userProfile != null) {
            switch (userProfile.friendStatus) {
                case 3:
                    toggleUserAction();
                    break;
                case 1:
                    toggleUserAction();
                    break;
                case 2:
                case -1:
                case 0:
                    loadUserState();
                    if (stat != null) stat.trackFollow(userProfile.uid);
                    break;
            }
        }
    }

    /**
     * Cancels the pending request without redrawing; views stay attached.
     */
    @Override
    public void stop() {
        if(disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setStat(LiveStatNew statInfo) {
        stat = statInfo;
    }

    /**
     * The view's context replaces any earlier one, so the last attached view supplies the label
     * strings.
     */
    @Override
    public void attachView(AddButtonViewContract view) {
        views.add(view);
        context = view.getContext();
    }

    /**
     * Same cancellation as stop; the cached group, profile and views are kept.
     */
    @Override
    public void destroy() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Draws from the cached data only, with no request.
     */
    @Override
    public void start() {
        updateButtonState();
    }

    /**
     * Refetches whichever entity the button shows and redraws when the fetch completes; views call
     * this from showProgress.
     */
    @Override
    public void pause() {
        if (group != null) {
            refreshGroup();
        } else if (userProfile !=null) {
            refreshUserProfile();
        }
    }
}
