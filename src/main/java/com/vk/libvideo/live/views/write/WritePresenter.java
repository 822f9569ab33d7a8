/*
 * Drives the comment and reaction bar of a live video: view actions become LiveVideoController
 * requests, and event bus messages (red dot, keyboard show and hide) become view updates. start()
 * subscribes to the bus, computes the State and then calls view.onStarted(). stop() disposes
 * pending requests, the sticker timer and the bus subscriptions, while destroy() disposes only the
 * bus subscriptions. Pending reaction, comment and heart observers sit in a shared list and remove
 * themselves when they complete or fail, so stop() disposes only what is still in flight.
 * Collaborators arrive through setters and may be null.
 */
package com.vk.libvideo.live.views.write;

import com.vk.core.util.ToastUtils;
import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.live.HideKeyboardEvent;
import com.vk.dto.live.HideRedDot;
import com.vk.dto.live.LiveEventModel;
import com.vk.dto.live.ShowKeyboardEvent;
import com.vk.dto.live.ShowRedDot;
import com.vk.dto.user.UserProfile;
import com.vk.libvideo.R;
import com.vk.libvideo.a0.LiveBroadcastProvider;
import com.vk.libvideo.a0.MasksProvider;
import com.vk.libvideo.a0.h.EventBusController;
import com.vk.libvideo.a0.h.LiveVideoController;
import com.vk.libvideo.a0.i.f.FlyContract;
import com.vk.libvideo.live.base.ErrorDisplayHelper;
import com.vk.libvideo.live.base.LiveStatNew;
import com.vk.libvideo.live.views.actionlinkssnippet.ActionLinksSnippet;
import com.vk.libvideo.live.views.chat.ChatContract;
import com.vk.libvideo.live.views.gifts.GiftsViewContract;
import com.vk.log.L;
import com.vk.stickers.Stickers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class WritePresenter implements WriteContract {

    /**
     * Comes from ownerContent; it selects the STREAMING state and is part of the group-stream
     * check.
     */
    private boolean streaming;
    /**
     * Null until updateState() runs, so getState() returns null before start().
     */
    private State state;

    private final LiveVideoController liveVideoController;
    private final EventBusController eventBusController;

    private VideoFile video;
    private UserProfile userProfile;
    private Group group;
    private LiveBroadcastProvider broadcastProvider;
    private MasksProvider masksProvider;
    private boolean maskEnabled;

    private WriteViewContract view;
    private ChatContract chatContract;
    private GiftsViewContract giftsContract;
    private LiveStatNew liveStat;
    private FlyContract flyContract;

    /**
     * Observers remove themselves from inside their callbacks while stop() may be iterating.
     * Copy-on-write iteration walks a snapshot, so this removal does not throw
     * ConcurrentModificationException.
     */
    private List<DisposableObserver> disposables = new CopyOnWriteArrayList<>();

    private Disposable keyboardHideDisposable;
    private Disposable keyboardShowDisposable;
    private Disposable redDotShowDisposable;
    private Disposable redDotHideDisposable;

    private Disposable timerDisposable;
    /**
     * Holds at most one private send. It is kept apart from the disposables list and is replaced
     * on each new private send or disposed by cancelPrivateComment().
     */
    private DisposableObserver sendObserver;

    /**
     * Starts at construction time, so a comment sent in the first second after the presenter is
     * created is also throttled.
     */
    private long lastSendTime = System.currentTimeMillis();

    public WritePresenter(VideoFile video, UserProfile userProfile, Group group,
                          boolean ownerContent, ActionLinksSnippet actionLinksSnippet, WriteViewContract view) {
        this.liveVideoController = LiveVideoController.getInstance();
        this.eventBusController = EventBusController.getInstance();
        this.video = video;
        this.userProfile = userProfile;
        this.group = group;
        this.streaming = ownerContent;

        this.view = view;
    }

    /**
     * Only a streaming owner with a non-null group counts; the result is passed as the last
     * argument when sending a public comment.
     */
    private boolean isGroupStream() {
        return streaming && group != null;
    }

    private void subscribeEvents() {
        // Disposing first keeps repeated calls (start(), then pause()) from stacking duplicate
        // handlers on the bus.
        disposeEventSubscriptions();

        redDotHideDisposable = eventBusController.subscribe(HideRedDot.class, new Consumer<HideRedDot>() {
            @Override
            public void accept(HideRedDot hideRedDot) throws Exception {
                view.setRedDot(false);
            }
        });

        redDotShowDisposable = eventBusController.subscribe(ShowRedDot.class, new Consumer<ShowRedDot>() {
            @Override
            public void accept(ShowRedDot showRedDot) throws Exception {
                view.setRedDot(true);
            }
        });

        keyboardShowDisposable = eventBusController.subscribe(ShowKeyboardEvent.class, new Consumer<ShowKeyboardEvent>() {
            @Override
            public void accept(ShowKeyboardEvent event) throws Exception {
                VideoFile video = event.getVideo();

                // Both videoId and ownerId must match this presenter's video; events for any other
                // video are ignored. A match clears and shows the input, and makes it visible only
                // when the event asks for that.
                if (video.videoId == WritePresenter.this.video.videoId) {
                    if (video.ownerId == WritePresenter.this.video.ownerId) {
                        view.clearInput();
                        view.showInput();

                        if(event.shouldShowInput()) {
                            view.setInputVisible(true);
                        }
                    }
                }
            }
        });

        keyboardHideDisposable = eventBusController.subscribe(HideKeyboardEvent.class, new Consumer<HideKeyboardEvent>() {
            @Override
            public void accept(HideKeyboardEvent hideKeyboardEvent) throws Exception {
                view.clearInput();
                view.hideInput();
            }
        });
    }

    private void disposeEventSubscriptions() {
        if (redDotHideDisposable != null) {
            redDotHideDisposable.dispose();
            redDotHideDisposable = null;
        }

        if (redDotShowDisposable != null) {
            redDotShowDisposable.dispose();
            redDotShowDisposable = null;
        }

        if (keyboardShowDisposable != null) {
            keyboardShowDisposable.dispose();
            keyboardShowDisposable = null;
        }

        if (keyboardHideDisposable != null) {
            keyboardHideDisposable.dispose();
            keyboardHideDisposable = null;
        }
    }

    @Override
    public void scheduleStickerRefresh() {
        // One-shot timer that refreshes stickers on the main thread after 1000 ms. Each call
        // replaces timerDisposable, and stop() disposes the one currently held.
        timerDisposable = Observable.timer(1_000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Stickers.INSTANCE.refresh();
                    }
                });
    }

    @Override
    public boolean isCommentsAllowed() {
        return video.commentsAllowed;
    }

    @Override
    public void stop() {
        // Iterates a snapshot, so observers that remove themselves during dispose do not disturb
        // the loop.
        for (Disposable observer : disposables) {
            observer.dispose();
        }

        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }

        if (redDotHideDisposable != null) {
            redDotHideDisposable.dispose();
            redDotHideDisposable = null;
        }

        if (redDotShowDisposable != null) {
            redDotShowDisposable.dispose();
            redDotShowDisposable = null;
        }

        if (keyboardShowDisposable != null) {
            keyboardShowDisposable.dispose();
            keyboardShowDisposable = null;
        }

        if (keyboardHideDisposable != null) {
            keyboardHideDisposable.dispose();
            keyboardHideDisposable = null;
        }
    }

    @Override
    public void sendReaction(int type, String url) {
        if (flyContract != null) {
            // The flying image is shown locally at once, whatever the server later answers.
            flyContract.loadFlyImage(userProfile.uid, url, type, System.currentTimeMillis(), true);
        }

        // The response value is ignored; the observer only removes itself from the list when it
        // finishes.
        DisposableObserver reactionObserver = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean response) {

            }

            @Override
            public void onError(Throwable throwable) {
                disposables.remove(this);
            }

            @Override
            public void onComplete() {
                disposables.remove(this);
            }
        };

        liveVideoController.sendReaction(video.ownerId, video.videoId, type).subscribe(reactionObserver);
        // Added after subscribing, so stop() can dispose it while the request is still pending.
        disposables.add(reactionObserver);
    }

    @Override
    public void setBroadcastProvider(LiveBroadcastProvider broadcastProvider) {
        this.broadcastProvider = broadcastProvider;
    }

    @Override
    public void setMasksProvider(MasksProvider masksProvider) {
        this.masksProvider = masksProvider;
    }

    @Override
    public void setFlyContract(FlyContract flyContract) {
        this.flyContract = flyContract;
    }

    @Override
    public void setLiveStat(LiveStatNew liveStat) {
        this.liveStat = liveStat;
    }

    @Override
    public void setChatContract(ChatContract chatContract) {
        this.chatContract = chatContract;
    }

    @Override
    public void setGiftsContract(GiftsViewContract giftsContract) {
        this.giftsContract = giftsContract;
    }

    @Override
    public void sendComment(final String text) {
        // Throttle example: with lastSendTime = 10000 and now = 10600, diff = 600 < 1000, so a
        // toast is shown and lastSendTime stays the same. At 11000, diff = 1000 passes and the
        // window restarts, so rejected attempts do not extend it.
        long diff = System.currentTimeMillis() - lastSendTime;

        if(diff < 1000) {
            ToastUtils.showToast(R.string.live_comments_too_fast);
            return;
        } else {
            lastSendTime = System.currentTimeMillis();
        }

        // The event is built locally and pinned before the server replies. onNext then writes the
        // returned id into it, and onError removes it from the chat again.
        final LiveEventModel event = new LiveEventModel(text, 0, userProfile, group, video.ownerId, video.videoId, System.currentTimeMillis());

        if (chatContract != null) {
            chatContract.setEventPinned(event, true);
            // The input text is cleared only when a chat contract is present.
            view.clearText();
        }

        DisposableObserver commentObserver = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer id) {
                event.commentId = id;
            }

            @Override
            public void onError(Throwable throwable) {
                L.error(throwable);
                ErrorDisplayHelper.showMessage(R.string.live_comments_error);

                if (chatContract != null) {
                    chatContract.removeEvent(event);
                }

                disposables.remove(this);
            }

            @Override
            public void onComplete() {
                disposables.remove(this);
            }
        };

        // Public comment: the private flag is false and the group flag comes from isGroupStream().
        liveVideoController.sendComment(video.ownerId, video.videoId, text, false, isGroupStream()).subscribe(commentObserver);
        disposables.add(commentObserver);
    }

    /**
     * Worked example: with streaming false and video.canComment true the state is FULL. The red
     * dot check runs only for viewers, never while streaming.
     */
    public void updateState() {
        if (streaming) {
            state = State.STREAMING;
        } else {
            if (video.canComment) {
                state = State.FULL;
            } else {
                state = State.NO_COMMENTS;
            }

            if (liveVideoController.shouldShowRedDot()) {
                view.setRedDot(true);
            }
        }

        view.setState(state);
    }

    @Override
    public void sendPrivateComment(final String text) {
        // Disposing the previous private send stops its callbacks, so only the latest one can
        // clear the view's text.
        if (sendObserver != null) {
            sendObserver.dispose();
            sendObserver = null;
        }

        sendObserver = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer o) {
                view.clearText();
            }

            @Override
            public void onError(Throwable throwable) {
                L.error(throwable);
                disposables.remove(this);
            }

            @Override
            public void onComplete() {
                disposables.remove(this);
            }
        };

        // Private comment: the private flag is true and the group flag is always false. This
        // observer is not added to the disposables list.
        liveVideoController.sendComment(video.ownerId, video.videoId, text, true, false).subscribe(sendObserver);
    }

    @Override
    public void toggleGifts() {
        if (giftsContract != null) {
            giftsContract.toggle();
        }
    }

    @Override
    public void destroy() {
        // Only the bus subscriptions are released here; pending requests and the sticker timer are
        // left to stop().
        disposeEventSubscriptions();
    }

    @Override
    public boolean isStreaming() {
        return streaming;
    }

    @Override
    public void toggleMasks() {
        // Does nothing without a masks provider. The button state flips before masks are hidden or
        // loaded, based on whether the provider says masks are visible.
        if (masksProvider != null) {
            if (masksProvider.isMasksVisible()) {
                view.setMaskButtonState(false);
                masksProvider.hideMasks();
            } else {
                view.setMaskButtonState(true);
                masksProvider.loadMasks();
            }
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public LiveStatNew getLiveStat() {
        return liveStat;
    }

    @Override
    public void cancelPrivateComment() {
        if (sendObserver != null) {
            sendObserver.dispose();
            sendObserver = null;
        }
    }

    @Override
    public void setMaskEnabled(boolean enabled) {
        maskEnabled = enabled;

        // Enabling without a provider leaves the button unchecked even though maskEnabled is
        // stored as true.
        if (maskEnabled && masksProvider != null) {
            view.setMaskButtonState(true);
            masksProvider.loadMasks();
        } else {
            view.setMaskButtonState(false);
        }
    }

    @Override
    public void sendHeart() {
        if (flyContract != null) {
            // The heart icon is animated locally before the like request is sent.
            flyContract.loadFlyIcon(userProfile.uid, System.currentTimeMillis(), true);
        }


        DisposableObserver observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean response) {

            }

            @Override
            public void onError(Throwable throwable) {
                disposables.remove(this);
                L.error(throwable);
            }

            @Override
            public void onComplete() {
                disposables.remove(this);
            }

        };

        liveVideoController.sendLike(video.ownerId, video.videoId).subscribe(observer);
        disposables.add(observer);
    }

    @Override
    public void stopBroadcast() {
        if (broadcastProvider != null) {
            broadcastProvider.pauseBroadcast();
        }
    }

    @Override
    public void start() {
        // The order matters: handlers exist before state is computed, and the view hears
        // onStarted() only after setState().
        subscribeEvents();
        updateState();
        view.onStarted();
    }

    @Override
    public void pause() {
        // Re-creates the bus subscriptions, the same as start(), but leaves the state and the view
        // untouched.
        subscribeEvents();
    }
}
