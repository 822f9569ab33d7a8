/*
 * Routes incoming live events by numeric type to chat, fly-animation, donation and action-link
 * views. It is built with create and configured through chainable setters. The owner, the viewer
 * profile and the contracts must be set before events arrive, because handlers read them either
 * when an event is processed or when a lookup finishes. Events that need the sender's profile
 * fetch it through LiveUsersController first, and donations also fetch the gift from
 * LiveGiftsController. Each lookup's observer stays in a list until it completes or fails, so
 * dispose can cancel whatever is still pending.
 */
package com.vk.libvideo.a0.h;

import android.util.Pair;

import com.vk.dto.gift.CatalogedGift;
import com.vk.dto.group.Group;
import com.vk.dto.live.LiveEventModel;
import com.vk.dto.user.UserProfile;
import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.a0.i.c.DonationPresenterContract;
import com.vk.libvideo.a0.i.f.FlyPresenterContract;
import com.vk.libvideo.live.views.actionlinkssnippet.ActionLinksSnippet;
import com.vk.libvideo.live.views.chat.ChatPresenterContract;
import com.vk.libvideo.live.views.write.WriteContract;
import com.vk.log.L;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class EventsProcessor {

    private ActionLinksSnippet actionLinksSnippet;
    private ChatPresenterContract chatContract;
    private DonationPresenterContract donationContract;
    private FlyPresenterContract flyContract;
    private LiveGiftsController giftsController;
    private UserProfile userProfile;
    private VideoOwner owner;
    private LiveUsersController usersController;
    /**
     * Observers of pending profile and gift lookups. Each one removes itself on completion or
     * error, and dispose cancels and clears the rest.
     */
    private List<DisposableObserver> disposables;

    private EventsProcessor() {
        // Both controllers are the shared singletons, so the gift catalog cache is shared with
        // every other user of LiveGiftsController.
        usersController = LiveUsersController.getInstance();
        giftsController = LiveGiftsController.getInstance();
        disposables = new ArrayList<>();
    }

    /**
     * Zips the sender's profile with the gift that matches giftId, so addGift runs only once both
     * have arrived. If the gift is not in the catalog, the zip fails, the error is logged and
     * nothing is shown. The catalog is requested with owner.ownerId, owner.videoId and
     * userProfile.uid as its first three arguments, so both setOwner and setUserProfile must have
     * been called or this throws a NullPointerException.
     */
    private void sendDonation(final int userId, final int giftId, final int amount) {
        Observable<UserProfile> observable = usersController.getUserProfile(userId);
        Observable<Pair<CatalogedGift, UserProfile>> observableProfileWithGift = Observable.zip(
                observable,
                giftsController.getGiftByType(owner.ownerId, owner.videoId, userProfile.uid, giftId),
                new BiFunction<UserProfile, CatalogedGift, Pair<CatalogedGift, UserProfile>>() {
                    @Override
                    public Pair<CatalogedGift, UserProfile> apply(UserProfile profile, CatalogedGift gift) throws Exception {
                        return new Pair<>(gift, profile);
                    }
                });
        DisposableObserver<Pair<CatalogedGift, UserProfile>> observer = new DisposableObserver<Pair<CatalogedGift, UserProfile>>() {
            @Override
            public void onNext(Pair<CatalogedGift, UserProfile> pair) {
                // The contract is read when the result arrives, not when the lookup starts, so
                // clearing it in between drops the result.
                if (donationContract != null) {
                    donationContract.addGift(pair.first, pair.second, amount);
                }
            }

            @Override
            public void onError(Throwable e) {
                L.logException(e);
                // Nothing is left to cancel once the stream has ended, so the observer leaves the
                // list.
                disposables.remove(this);
            }

            @Override
            public void onComplete() {
                disposables.remove(this);
            }
        };
        observableProfileWithGift.subscribe(observer);
        disposables.add(observer);

    }

    /**
     * Looks up the sender's profile and passes it, with the event text, to the donation view's
     * addText.
     */
    private void notifyWithProfile(final int userId, final String text) {
        Observable<UserProfile> observable = usersController.getUserProfile(userId);
        DisposableObserver<UserProfile> observer = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                if (donationContract != null) {
                    donationContract.addText(text, profile);
                }
            }

            @Override
            public void onError(Throwable e) {
                L.logException(e);
                disposables.remove(this);
            }

            @Override
            public void onComplete() {
                disposables.remove(this);
            }
        };
        observable.subscribe(observer);
        disposables.add(observer);
    }

    public static EventsProcessor create() {
        return new EventsProcessor();
    }

    /**
     * Chooses the image in this order: getImageUrl(256) of the sticker object, then the explicit
     * stickerUrl, then an address built from stickerId.
     */
    private String getStickerUrl(LiveEventModel model) {
        return model.sticker != null
                ? model.sticker.getImageUrl(256)
                : model.stickerUrl != null
                ? model.stickerUrl
                : String.format("https://vk.com/images/stickers/%s/256b.png#stick", model.stickerId);
    }

    /**
     * Writes the fetched profile into model.user, then adds the event to chat together with
     * owner.group and owner.user, so owner must be set.
     */
    private void processUserEvent(final LiveEventModel model) {
        Observable<UserProfile> observable = usersController.getUserProfile(model.userId);
        DisposableObserver<UserProfile> observer = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                model.user = profile;
                if (chatContract != null) {
                    chatContract.addEventWithUser(model, owner.group, owner.user);
                }
            }

            @Override
            public void onError(Throwable e) {
                L.logException(e);
                disposables.remove(this);
            }

            @Override
            public void onComplete() {
                disposables.remove(this);
            }
        };
        observable.subscribe(observer);
        disposables.add(observer);
    }

    /**
     * Same lookup as processUserEvent, but the chat receives the bare event with no owner data.
     */
    private void processChatEvent(final LiveEventModel model) {
        Observable<UserProfile> observable = usersController.getUserProfile(model.userId);
        DisposableObserver<UserProfile> observer = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                model.user = profile;
                if (chatContract != null) {
                    chatContract.addEvent(model);
                }
            }

            @Override
            public void onError(Throwable e) {
                L.logException(e);
                disposables.remove(this);
            }

            @Override
            public void onComplete() {
                disposables.remove(this);
            }
        };
        observable.subscribe(observer);
        disposables.add(observer);
    }

    /**
     * Passes owner.video as well, through addEventWithAttachment.
     */
    private void processOwnerEvent(final LiveEventModel model) {
        Observable<UserProfile> observable = usersController.getUserProfile(model.userId);
        DisposableObserver<UserProfile> observer = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                model.user = profile;
                if (chatContract != null) {
                    chatContract.addEventWithAttachment(model, owner.group, owner.user, owner.video);
                }
            }

            @Override
            public void onError(Throwable e) {
                L.logException(e);
                disposables.remove(this);
            }

            @Override
            public void onComplete() {
                disposables.remove(this);
            }
        };
        observable.subscribe(observer);
        disposables.add(observer);
    }

    public EventsProcessor setGroup(Group group) {
        return this;
    }

    public EventsProcessor setUserProfile(UserProfile profile) {
        this.userProfile = profile;
        return this;
    }

    public EventsProcessor setOwner(VideoOwner owner) {
        this.owner = owner;
        return this;
    }

    public EventsProcessor setDonationContract(DonationPresenterContract donationContract) {
        this.donationContract = donationContract;
        return this;
    }

    public EventsProcessor setFlyContract(FlyPresenterContract flyContract) {
        this.flyContract = flyContract;
        return this;
    }

    public EventsProcessor setChatContract(ChatPresenterContract chatContract) {
        this.chatContract = chatContract;
        return this;
    }

    /**
     * Cancels the upstream of every lookup still listed and empties the list. Later events still
     * start new lookups.
     */
    public void dispose() {
        for (DisposableObserver observer : disposables) {
            observer.dispose();
        }
        disposables.clear();
    }

    /**
     * Dispatches on model.type. Types not listed here, such as 4, 6, 9 and anything above 16, are
     * ignored. View-only cases run synchronously, while cases that need a profile or gift return
     * at once and update views when the lookup emits.
     */
    public void processEvent(LiveEventModel model) {
        switch (model.type) {
            case 1:
                processChatEvent(model);
                break;
            case 2:
                // A type 2 event with a sticker becomes a flying sticker stamped with the time it
                // is handled. Without a sticker, it goes to setEventPinned with false.
                if (model.stickerId != 0) {
                    if (flyContract != null) {
                        flyContract.loadFlyImage(model.userId, getStickerUrl(model), model.stickerId, System.currentTimeMillis(), false);
                    }
                } else {
                    if (chatContract != null) {
                        chatContract.setEventPinned(model, false);
                    }
                }
                break;
            case 3:
                notifyWithProfile(model.userId, model.text);
                break;
            case 5:
                sendDonation(model.userId, model.giftId, model.amount);
                break;
            case 7:
                if (flyContract != null) {
                    flyContract.loadFlyIcon(model.userId, System.currentTimeMillis(), false);
                }

                break;
            case 8:
                if (chatContract != null) {
                    chatContract.updateEvent(model, false);
                }
                break;
            // Types 10 and 11 share one handler.
            case 10:
            case 11:
                processUserEvent(model);
                break;
            case 12:
                if (flyContract != null) {
                    flyContract.loadFlyImage(model.userId, getStickerUrl(model), model.stickerId, System.currentTimeMillis(), false);
                }
                break;
            case 13:
                processOwnerEvent(model);
                break;
            case 14:
                if (actionLinksSnippet != null) {
                    // The snippet is hidden first, then given the event's link, which may be null.
                    actionLinksSnippet.setVisible(false);
                    if (model.actionLink == null) {
                        actionLinksSnippet.setActionLink(null);
                    } else {
                        actionLinksSnippet.setActionLink(model.actionLink);
                    }
                }
                break;
            case 15:
                if (flyContract != null) {
                    // Refreshes the link icon, then shows model.count on the snippet.
                    flyContract.loadLinkIcon();
                }

                if (actionLinksSnippet != null) {
                    actionLinksSnippet.setCount(model.count);
                }
                break;
            case 16:
                if (chatContract != null) {
                    chatContract.addEventWithFlag(model, false);
                }
                break;
            default:
                break;
        }
    }

    public void setActionLinksSnippet(ActionLinksSnippet actionLinksSnippet) {
        this.actionLinksSnippet = actionLinksSnippet;
    }

    public void setWriteContract(WriteContract writeContract) {

    }
}
