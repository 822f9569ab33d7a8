/*
 * Queues incoming gifts and text messages as DonationDisplay cards and shows one card at a time in
 * the view. Cards with a positive real price or no gift model go to the paid queue, which is
 * served first; free gifts go to a free queue capped at five. A repeat of the same gift from the
 * same user raises the combo on the queued card, and on the card being shown, instead of adding a
 * new card. The shown card is hidden after 20 seconds or on skipCurrent and the next one takes its
 * place; stop cancels that timer.
 */
package com.vk.libvideo.a0.i.c;

import android.os.Handler;

import com.vk.bridges.UsersBridgeProvider;
import com.vk.dto.common.VideoFile;
import com.vk.dto.gift.CatalogedGift;
import com.vk.dto.live.HideKeyboardEvent;
import com.vk.dto.live.HideRecommendedEvent;
import com.vk.dto.live.ShowGiftsEvent;
import com.vk.dto.user.UserProfile;
import com.vk.libvideo.a0.h.EventBusController;
import com.vk.libvideo.a0.h.LiveUsersController;
import com.vk.libvideo.a0.i.c.f.DonationDisplay;

import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.List;

public class DonationPresenter implements DonationPresenterContract {

    private final EventBusController eventBus = EventBusController.getInstance();
    private final LiveUsersController usersController = LiveUsersController.getInstance();
    /**
     * Free-gift cards, queued or on screen; enqueue keeps at most five and drops any extra.
     */
    private final LinkedList<DonationDisplay> freeDisplays = new LinkedList<>();
    /**
     * Cards with a positive real price or with no gift model; it has no size limit, and whenever
     * it is not empty it is served before the free queue.
     */
    private final LinkedList<DonationDisplay> paidDisplays = new LinkedList<>();
    private Disposable subscription;
    private final DonationViewContract view;
    /**
     * Card now attached and shown, or null. It stays in its queue until removeCurrent, so
     * showNextDisplay uses peek, not poll, and combo matching still finds it.
     */
    private DonationDisplay current;
    /**
     * Handler and runnable of the pending auto-hide; scheduleHide replaces both and stop cancels
     * and clears them.
     */
    private Handler handler;
    private Runnable hideRunnable;
    private VideoFile video;

    public DonationPresenter(VideoFile video,
                             DonationViewContract view) {
        this.view = view;
        this.video = video;
    }

    @Override
    public void start() {

    }

    @Override
    public void pause() {
    }

    /**
     * Cancelling the pending hide keeps the runnable from swapping cards after stop; queued cards
     * stay until destroy.
     */
    @Override
    public void stop() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            handler = null;
            hideRunnable = null;
        }
    }

    @Override
    public void openUserProfile(int ownerId) {
        UsersBridgeProvider.get().openProfile(view.getContext(), ownerId, null);
    }

    /**
     * Sorting rule: a gift card with a positive real price goes to paid, a gift card priced 0 or
     * less goes to free only while it holds fewer than five, and a card without a gift model goes
     * to paid. For example, a free gift arriving when five free cards are queued is dropped, and a
     * null display is ignored.
     */
    private void enqueue(DonationDisplay display) {
        synchronized (this) {
            if (display != null && display.getGiftModel() != null) {
                if (display.getRealSendedPrice() > 0) {
                    paidDisplays.add(display);
                } else if (freeDisplays.size() < 5) {
                    freeDisplays.add(display);
                }
            } else if (display != null) {
                paidDisplays.add(display);
            }
        }
    }

    /**
     * gift and profile must be non-null, since their uid and gift id are read directly. quantity
     * reaches only a newly created card; a match only gets incrementCombo.
     */
    @Override
    public void addGift(final CatalogedGift gift, final UserProfile profile, int quantity) {
        // есть ли такой дисплей в заплнированных
        boolean exists = false;
        if (paidDisplays.size() > 0) {
            exists = incrementMatching(paidDisplays, gift, profile);
        }
        if (!exists && freeDisplays.size() > 0) {
            exists = incrementMatching(freeDisplays, gift, profile);
        }
        if (!exists) {
            DonationDisplay display = new DonationDisplay(view.getContext());
            display.setPresenter(this);
            display.bind(null, gift, profile, quantity, video, usersController.canAddFriend(profile));
            enqueue(display);
        }
        // The shown card is still in its queue, so incrementMatching has already bumped it;
        // showCombo is called again and scheduleHide restarts its 20 s. Otherwise showNextDisplay
        // does nothing while another card is showing.
        boolean currentUpdated = false;
        if (current != null && current.getUserModel() != null &&
                current.getGiftModel() != null) {
            if (current.getUserModel().uid == profile.uid &&
                    current.getGiftModel().gift.id == gift.gift.id) {
                currentUpdated = true;
                current.showCombo();
                scheduleHide();
            }
        }
        if (!currentUpdated) {
            showNextDisplay();
        }
    }

    /** добавляет к уже существующему диспею реальный комбофактор */
    private boolean incrementMatching(List<DonationDisplay> collection, CatalogedGift gift, UserProfile profile) {
        // Stops at the first card with the same user uid and gift id, so one call raises at most
        // one combo; cards without a user or gift model are skipped.
        for (DonationDisplay item : collection) {
            if (item.getUserModel() != null &&
                    item.getGiftModel() != null) {
                if (item.getUserModel().uid == profile.uid &&
                        item.getGiftModel().gift.id == gift.gift.id) {
                    item.incrementCombo();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Text cards skip combo matching: each call queues a new card with quantity 0.
     */
    @Override
    public void addText(String text, UserProfile profile) {
        final DonationDisplay display = new DonationDisplay(view.getContext());
        display.setPresenter(this);
        display.bind(text, null, profile, 0, video, usersController.canAddFriend(profile));
        enqueue(display);
        showNextDisplay();
    }

    /**
     * The shown card is dismissed here too, since it is still in its queue.
     */
    @Override
    public void destroy() {
        for (DonationDisplay item : freeDisplays) {
            item.dismiss();
        }
        for (DonationDisplay item : paidDisplays) {
            item.dismiss();
        }
        freeDisplays.clear();
        paidDisplays.clear();
    }

    @Override
    public void skipCurrent() {
        removeCurrent();
        showNextDisplay();
    }

    @Override
    public void showGifts() {
        eventBus.post(HideKeyboardEvent.create());
        eventBus.post(HideRecommendedEvent.create());
        ShowGiftsEvent showGiftsEvent = ShowGiftsEvent.create();
        showGiftsEvent.setVideo(video);
        eventBus.post(showGiftsEvent);
    }

    /**
     * Acts only when nothing is showing; with paid [A] and free [B], A is shown first and B comes
     * when A is removed.
     */
    private void showNextDisplay() {
        synchronized (this) {
            if (current == null) {
                if (paidDisplays.size() > 0) {
                    current = paidDisplays.peek();
                } else if (freeDisplays.size() > 0) {
                    current = freeDisplays.peek();
                }
                if (current != null) {
                    view.addDisplay(current);
                    current.show();
                    current.showCombo();
                    scheduleHide();
                }
            }
        }
    }

    /**
     * The earlier runnable is cancelled first, so only one hide is ever pending. A no-argument
     * Handler binds to the calling thread's Looper, so this must run on a thread that has one, and
     * the runnable later runs on that thread.
     */
    private void scheduleHide() {
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
            handler = null;
            hideRunnable = null;
        }
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                removeCurrent();
                showNextDisplay();
            }
        };
        handler = new Handler();
        handler.postDelayed(hideRunnable, 20000);
    }

    /**
     * The card is taken off both queues; LinkedList.remove just returns false for the one that
     * does not hold it.
     */
    private void removeCurrent() {
        synchronized (this) {
            if (current != null) {
                current.hide();
                freeDisplays.remove(current);
                paidDisplays.remove(current);
                current = null;
            }
        }
    }
}
